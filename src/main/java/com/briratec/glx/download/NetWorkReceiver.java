package com.briratec.glx.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Notify the download service that the network state changed
    Intent i = new Intent(context, DownloadService.class);
    // The network-changed operation is the only extra sent, whatever the broadcast's own action or
    // extras.
    i.putExtra("download_operation", DownloadService.OPERATION_NETWORK_CHANGED);
    // startService creates the service if it is not running and hands it this intent.
    context.startService(i);
  }
}

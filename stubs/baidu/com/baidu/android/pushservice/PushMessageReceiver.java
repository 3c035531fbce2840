// Stand-in for the Baidu push SDK's receiver base: it turns the push service's reports into
// onBind / onUnbind calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    @Override
    public final void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
        if (PushConstants.METHOD_BIND.equals(method)) {
            // Passes null for appid, userId, channelId and requestId, which the Baidu push SDK
            // fills in.
            onBind(context, errorCode, null, null, null, null);
        } else if (PushConstants.METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, null);
        }
    }
}

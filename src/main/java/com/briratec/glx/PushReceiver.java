package com.briratec.glx;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.briratec.glx.util.PreferencesUtil;

/**
 * Receives the push service's bind and unbind results and records them, so hasBind() tells
 * whether push is bound.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        if (errorCode == 0) {
            PreferencesUtil.setBind(true);
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        if (errorCode == 0) {
            PreferencesUtil.setBind(false);
        }
    }
}

// Stand-in for a push service's receiver (com.vivo.push.sdk), written from the app's callers only.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Turns a broadcast into a callback. Actions: {@value #ACTION_REG_ID} (extra "reg_id") →
 * onReceiveRegId; {@value #ACTION_CLICK} (extras "title", "content") → onNotificationMessageClicked;
 * other actions are ignored. The base callbacks do nothing.
 */
public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REG_ID = "stub.push.vivo.REG_ID";
    public static final String ACTION_CLICK = "stub.push.vivo.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REG_ID.equals(intent.getAction())) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}

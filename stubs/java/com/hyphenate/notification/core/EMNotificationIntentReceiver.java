// Stand-in for a push service's receiver (com.hyphenate.notification.core), written from the app's callers only.
package com.hyphenate.notification.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.notification.EMNotificationMessage;

/**
 * Turns a broadcast into a callback. Actions: {@value #ACTION_ARRIVED} → onNotifyMessageArrived,
 * {@value #ACTION_CLICK} → onNotificationClick; other actions are ignored. Extras: "title",
 * "content" (String), "need_notification" (boolean, default true), "extras" (String).
 */
public abstract class EMNotificationIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "stub.push.easemob.ARRIVED";
    public static final String ACTION_CLICK = "stub.push.easemob.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        EMNotificationMessage msg = new EMNotificationMessage(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getBooleanExtra("need_notification", true),
                intent.getStringExtra("extras"));
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotifyMessageArrived(context, msg);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onNotificationClick(context, msg);
        }
    }

    public abstract void onNotifyMessageArrived(Context context, EMNotificationMessage notificationMessage);

    public abstract void onNotificationClick(Context context, EMNotificationMessage notificationMessage);
}

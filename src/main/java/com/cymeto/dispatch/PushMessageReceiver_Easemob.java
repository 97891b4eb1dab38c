/*
 * Handles Easemob push callbacks: each arriving message is logged, and tapping a notification
 * opens MainActivity.
 */
package com.cymeto.dispatch;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.hyphenate.notification.EMNotificationMessage;
import com.hyphenate.notification.core.EMNotificationIntentReceiver;

public class PushMessageReceiver_Easemob extends EMNotificationIntentReceiver {

    @Override
    public void onNotifyMessageArrived(Context context, EMNotificationMessage notificationMessage) {
        LogUtils.e("EasemobReceiver", notificationMessage.toString());
        if (!notificationMessage.isNeedNotification()) {
            notificationMessage.getExtras();
        }
    }

    @Override
    public void onNotificationClick(Context context, EMNotificationMessage notificationMessage) {
        LogUtils.e("EasemobReceiver", notificationMessage.toString());
        // A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // MainActivity from it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

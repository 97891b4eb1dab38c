// Stand-in for a push service's notification message (com.hyphenate.notification), written from the app's callers only.
package com.hyphenate.notification;

/** A pushed notification: title, content, whether to show it, and the sender's extra payload. */
public class EMNotificationMessage {
    private final String title;
    private final String content;
    private final boolean needNotification;
    private final String extras;

    public EMNotificationMessage(String title, String content, boolean needNotification, String extras) {
        this.title = title;
        this.content = content;
        this.needNotification = needNotification;
        this.extras = extras;
    }

    public boolean isNeedNotification() {
        return needNotification;
    }

    public String getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "EMNotificationMessage{title=" + title + ", content=" + content
                + ", needNotification=" + needNotification + ", extras=" + extras + "}";
    }
}

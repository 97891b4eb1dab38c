// Stand-in for a push service's notification message (com.vivo.push.model), written from the app's callers only.
package com.vivo.push.model;

/** A clicked push notification: title and content. */
public class UPSNotificationMessage {
    private final String title;
    private final String content;

    public UPSNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

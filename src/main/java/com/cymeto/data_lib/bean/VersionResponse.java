/*
 * Envelope around an AppVersion; getContent returns null when absent.
 */
package com.cymeto.data_lib.bean;

public class VersionResponse {
    private AppVersion content;

    public AppVersion getContent() {
        return content;
    }
}

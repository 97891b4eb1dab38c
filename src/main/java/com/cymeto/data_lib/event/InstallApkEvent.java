/*
 * Immutable file path; DownLoadBuild posts one with the downloaded file's absolute path.
 */
package com.cymeto.data_lib.event;

public class InstallApkEvent {
    private final String path;

    public InstallApkEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

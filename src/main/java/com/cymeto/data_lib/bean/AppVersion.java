/*
 * Read-only holder of the version check's fields: newest version number, update notes, two
 * download addresses and the upgrade flag. It has no setters or constructor arguments, so numbers
 * read 0 and strings null until the fields are filled.
 */
package com.cymeto.data_lib.bean;

/**
 * 版本信息
 */
public class AppVersion {
    private int newsVersion;            // 最新版本号
    private String androidUpdate;       // 更新说明
    private String androidDownLoad;
    private String androidDownLoadMobile;
    private int forcedUpgrade;          // 1：强制升级

    public int getNewsVersion() {
        return newsVersion;
    }

    public String getAndroidUpdate() {
        return androidUpdate;
    }

    public String getAndroidDownLoad() {
        return androidDownLoad;
    }

    public String getAndroidDownLoadMobile() {
        return androidDownLoadMobile;
    }

    public int getForcedUpgrade() {
        return forcedUpgrade;
    }
}

/*
 * Builds the hash-routed web page addresses the app loads, plus a version-file address and a video
 * address, all from static state. Each page getter appends a route to getBaseUrl(). getBaseUrl()
 * reassigns BASE_URL on every call, so whatever setBaseUrl stored is replaced before it is used.
 * isManager selects between the two base assignments, and showNotification is a plain flag with a
 * getter and a setter.
 */
package com.cymeto.data_lib;

public class UrlConfig {
    private static String BASE_URL = "";
    private static int isDebug = 0;
    static boolean isManager = true;
    static boolean showNotification = false;
    public static final String WEBVIEW_URL = "WEBVIEW_URL";//主页url

    private UrlConfig() {
    }

    public static void setBaseUrl(String baseUrl) {
        // Appends /# so that routes land after the hash, in the same form as the base that
        // getBaseUrl assigns.
        BASE_URL = baseUrl + "/#";
    }

    public static void setDebug(int isTestUrl) {
        isDebug = isTestUrl;
    }


    public static String getBaseUrl() {
        if (isManager) {
            // Both branches assign the same address, so the result does not depend on isManager.
            BASE_URL = "http://203.0.113.20:7006/#";
        } else {
            BASE_URL = "http://203.0.113.20:7006/#";
        }
        return BASE_URL;
    }

    public static boolean isIsManager() {
        return isManager;
    }

    public static void setManager(boolean isManage) {
        isManager = isManage;
    }

    /**
     * The holder class is loaded on the first getInstance call, and the single instance is created
     * at that point.
     */
    private static class SingletonHolder {
        private static final UrlConfig INSTANCE = new UrlConfig();
    }

    public static UrlConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 登录
     */
    public static String getUrlLogin() {
        return getBaseUrl() + "/login";
    }

    /**
     * home
     */
    public static String getUrlHome() {
        return getBaseUrl() + "/home";
    }

    /**
     * 偏好设置
     */
    public static String getUrlSetting() {
        // Returns the same /home route as getUrlHome.
        return getBaseUrl() + "/home";
    }

    /**
     * 线路统计
     */
    public static String getUrlLine() {
        return getBaseUrl() + "/newMenu";
    }

    /**
     * 设置
     */
    public static String getSetting() {
        return getBaseUrl() + "/user-center";
    }

    /**
     * 司机
     */
    public static String getUrlDriver() {
        return getBaseUrl() + "/driver";
    }

    /**
     * 车辆
     */
    public static String getUrlBus() {
        // BusFragment passes this through String.format, so any format specifiers placed in this
        // route would be filled there.
        return getBaseUrl() + "/vehicle";
    }

    /**
     * 账户
     */
    public static String getUrlAccount() {
        return getBaseUrl() + "/accountInfo";
    }

    /**
     * 站点采集
     */
    public static String getUrlStation() {
        return getBaseUrl() + "/site-collection";
    }

    /**
     * 地图监控
     */
    public static String getUrlMapMonitoring() {
        return getBaseUrl() + "/mapMonitoring";
    }

    /**
     * 更多
     */
    public static String getUrlMenu() {
        return getBaseUrl() + "/menu";
    }

    /**
     * 轨迹回放
     */
    public static String getUrlTrackPlayback() {
        return getBaseUrl() + "/track-playback";
    }

    /**
     * 飞行记录单
     */
    public static String getUrlFlightInformation() {
        return getBaseUrl() + "/flight-information";
    }

    /**
     * 行车示意图
     */
    public static String getUrlBusSketch() {
        return getBaseUrl() + "/bus-sketch";
    }

    /**
     * 发送短信
     */
    public static String getUrlSendSms() {
        return getBaseUrl() + "/sendSMS";
    }

    /**
     * 任务管理
     */
    public static String getUrlUseXyTest() {
        return getBaseUrl() + "/use-xy-test";
    }

    /**
     * 异常排班
     */
    public static String getUrlAbnormalShift() {
        return getBaseUrl() + "/abnormal-shift";
    }

    public static String getMileage(String path) {
        return getBaseUrl() + "/" + path;
    }

    public static String getCommonUrl(String url) {
        return getBaseUrl() + "/" + url;
    }

    public static boolean isShowNotification() {
        return showNotification;
    }

    public static void setShowNotification(boolean showNotification) {
        UrlConfig.showNotification = showNotification;
    }


    public static String getAppVersionUrl() {
        // isDebug() as shown returns 0, so this first branch is the one taken.
        if (isDebug() == 0) {
            return "http://203.0.113.30:7006/server_erp.txt";
        } else if (isDebug() == 1) {
            return "http://203.0.113.30:7014/server_erp.txt";
        } else {
            return "http://203.0.113.30:7013/server_erp.txt";
        }
    }

    public static String getUrlVideo() {
        // %s is a format placeholder for the terminal number, and the channel id value goes after
        // the final equals sign.
        return "http://gps.example/weixin/page/video_live_h5/index.html?terminal_no=%s&channel_id=";
    }

    public static String getWebviewUrl() {
        // Returns the literal key text WEBVIEW_URL, not an address.
        return WEBVIEW_URL;
    }

    public static int isDebug() {
        return 0;
    }
}

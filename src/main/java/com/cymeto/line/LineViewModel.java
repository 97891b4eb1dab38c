/*
 * Builds web page URLs for a set of feature screens and opens each screen through intentByRouter,
 * passing the URL in a Bundle under the key WEBVIEW_URL. Most methods take a format pattern from
 * UrlConfig. They use a feature default when the JumpInfo path is empty and a common pattern built
 * from the path otherwise, then fill it with String.format using the same fixed service URL, host,
 * number and zero. Some methods append a query string read from SPUtils: the stored driver id or
 * the stored access token. No method here reads its UserInfo parameter.
 */
package com.cymeto.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.data_lib.widget.studyonline.StudyOnlineActivity;
import com.turam.base.BaseApplication;
import com.turam.base.BaseViewModel;
import com.turam.base.utils.SPUtils;

public class LineViewModel extends BaseViewModel {

    /**
     * @param jumpInfo URL参数
     */
    public void intentStationRouter(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        // TextUtils.isEmpty is true for null or zero length, so a missing path falls back to the
        // station default pattern and any other path goes through getCommonUrl.
        String urlPath = TextUtils.isEmpty(jumpInfo.getPath()) ? UrlConfig.getUrlStation() : UrlConfig.getCommonUrl(jumpInfo.getPath());
        // String.format fills the pattern's placeholders in order; how many of the four arguments
        // appear depends on the pattern, and Java's formatter ignores surplus arguments.
        String url = String.format(urlPath
                , "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        bundle.putString("WEBVIEW_URL", url);
        // gotoPunchTheClock reuses this station route, so the two are told apart only by the URL
        // in the Bundle.
        intentByRouter("/station/StationManagerActivity", bundle);
    }

    public void intentMenu(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        // Same empty-path rule as intentStationRouter, with the menu default pattern.
        String urlPath = TextUtils.isEmpty(jumpInfo.getPath()) ? UrlConfig.getUrlMenu() : UrlConfig.getCommonUrl(jumpInfo.getPath());
        String url = String.format(urlPath
                , "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/menu/MenuActivity", bundle);
    }

    public void intentMap(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        // Same empty-path rule, with the map monitoring default pattern.
        String urlPath = TextUtils.isEmpty(jumpInfo.getPath()) ? UrlConfig.getUrlMapMonitoring() : UrlConfig.getCommonUrl(jumpInfo.getPath());
        String url = String.format(urlPath
                , "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/MapMonitoring/MapMonitoringActivity", bundle);
    }

    public void intentPlayBack(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        // Same empty-path rule, with the track playback default pattern.
        String urlPath = TextUtils.isEmpty(jumpInfo.getPath()) ? UrlConfig.getUrlTrackPlayback() : UrlConfig.getCommonUrl(jumpInfo.getPath());
        String url = String.format(urlPath
                , "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        bundle.putString("WEBVIEW_URL", url);
        // This shares the menu route with intentMenu; only the URL differs.
        intentByRouter("/menu/MenuActivity", bundle);
    }


    public void intentBusSketch(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        String urlPath = TextUtils.isEmpty(jumpInfo.getPath()) ? UrlConfig.getUrlBusSketch() : UrlConfig.getCommonUrl(jumpInfo.getPath());
        String url = String.format(urlPath
                , "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/sketch/BusSketchActivity", bundle);
    }

    public void intentMileageStatistics(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        // There is no empty-path fallback here; getMileage receives the path as given.
        String urlPath = UrlConfig.getMileage(jumpInfo.getPath());
        String url = String.format(urlPath
                , "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        // The stored driver id is cast to int, so it must be stored as an Integer. With nothing
        // stored the default gives ?driver_id=0. Appending with ? expects the formatted URL to
        // have no query string yet.
        url = url + "?driver_id=" + (int) SPUtils.get(BaseApplication.getBaseApplication(), "DRIVER_ID", 0);
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/mileage/MileageActivity", bundle);
    }

    /**
     * 异动
     *
     * @param jumpInfo
     * @param userInfo
     */
    public void gotoAbnormalShift(JumpInfo jumpInfo, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        // This always uses the common pattern, so an empty path is not replaced by a default.
        String url = UrlConfig.getCommonUrl(jumpInfo.getPath());
        url = String.format(url, "http://203.0.113.17:7000/WEIXIN/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/abnormal/AbnormalShiftActivity", bundle);
    }

    public void gotoPunchTheClock(JumpInfo jumpInfo) {
        Bundle bundle = new Bundle();
        String token = (String) SPUtils.get(BaseApplication.getBaseApplication(), "TOKEN", "");
        String url = UrlConfig.getCommonUrl(jumpInfo.getPath());
        // The service URL here differs from the other methods; the remaining arguments are the
        // same.
        url = String.format(url, "http://203.0.113.70:7221/service.aspx"
                , "203.0.113.74"
                , "33554909"
                , 0);
        // With no stored token the default empty string yields a trailing ?access_token= with no
        // value.
        url = url + "?access_token=" + token;
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/station/StationManagerActivity", bundle);
    }

    public void gotoWorkBenchShift(JumpInfo jumpInfo, UserInfo userInfo) {
        String token = (String) SPUtils.get(BaseApplication.getBaseApplication(), "TOKEN", "");
        Bundle bundle = new Bundle();
        String url = UrlConfig.getCommonUrl(jumpInfo.getPath());
        // There is no String.format step, so the common pattern is used as returned, with only the
        // token appended.
        url = url + "?access_token=" + token;
        bundle.putString("WEBVIEW_URL", url);
        intentByRouter("/simple/SimpleFunctionActivity", bundle);
    }

    public void gotoStudy(JumpInfo jumpInfo, UserInfo userInfo) {
        String token = (String) SPUtils.get(BaseApplication.getBaseApplication(), "TOKEN", "");
        Bundle bundle = new Bundle();
        String url = UrlConfig.getCommonUrl(jumpInfo.getPath());
        // Concatenating with an empty string accepts any stored type, unlike the int cast in
        // intentMileageStatistics.
        String driver_id = SPUtils.get(BaseApplication.getBaseApplication(), "DRIVER_ID", 0) + "";
        url = url + "?driver_id=" + driver_id;
        bundle.putString("WEBVIEW_URL", url);
        Context context = BaseApplication.getBaseApplication();
        intentByRouter("/study/StudyOnlineActivity", bundle);

        //这里特殊处理，再直接启动学习页面
        Intent intent = new Intent();
        // After routing, the same Bundle is also delivered directly to StudyOnlineActivity through
        // an explicit Intent.
        intent.putExtras(bundle);
        // The context is the Application, not an Activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, StudyOnlineActivity.class);
        context.startActivity(intent);

    }
}

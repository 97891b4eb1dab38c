/*
 * Opens web-backed screens and answers bridge requests for cached tree data. Each intent method
 * fills a URL template with the same four fixed service arguments, may append vehicle or driver
 * query values, and passes the result under WEBVIEW_URL with a route path to intentByRouter.
 * getLineTree and initVehTree read a stored result for the current USER_ID from SearchResourceDao
 * on an RxManager stream and pass the text, with line breaks removed, to the bridge callback.
 * onCreate must run before these, since it fills the DAO fields they use.
 */
package com.cymeto.data_lib.widget.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.LineDao;
import com.cymeto.data_lib.db.dao.SearchResourceDao;
import com.cymeto.data_lib.db.dao.StationDao;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.data_lib.db.dao.VehicleInfoDao;
import com.cymeto.data_lib.db.tab.SearchResource;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.turam.base.BaseApplication;
import com.turam.base.BaseViewModel;
import com.turam.base.http.RxManager;
import com.turam.base.utils.SPUtils;
import com.turam.base.utils.ToastUtils;
import com.turam.base.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MenuViewModel extends BaseViewModel {
    UserInfo userInfo;
    UserDao userDao;
    SearchResourceDao searchResourceDao;
    LineDao lineDao;
    StationDao stationDao;
    VehicleInfoDao vehicleInfoDao;
    /**
     * Written inside the stream of initVehTree and read by its consumer, so it holds the list from
     * the most recent call.
     */
    List<SearchResource> get_safe_vehtree = null;

    Context context = null;

    @Override
    protected void onCreate() {
        super.onCreate();

        context = BaseApplication.getBaseApplication();
        userDao = DBCore.getInstance(context).getUserDao();
        searchResourceDao = DBCore.getInstance(context).getSearchResourceDao();
        lineDao = DBCore.getInstance(context).getLineDao();
        stationDao = DBCore.getInstance(context).getStationDao();

        vehicleInfoDao = DBCore.getInstance(context).getVehicleInfoDao();

        RxManager.getInstance().subscribe(new Observable<UserInfo>() {
            @Override
            protected void subscribeActual(Observer<? super UserInfo> observer) {
                observer.onComplete();
            }
        }, new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) throws Exception {
            }
        });
    }

    public void getLineTree(CallBackFunction callBackFunction) {
        RxManager.getInstance().subscribe(new Observable<String>() {
            @Override
            protected void subscribeActual(Observer<? super String> observer) {
                // The user id comes from shared preferences with a default of 0, and only the
                // first row's result is used when several match the command.
                List<SearchResource> resourceList = searchResourceDao.findListByUserIdAndCmd((int) SPUtils.get(BaseApplication.getBaseApplication(), "USER_ID", 0), "get_line_tree_for_app");
                if (Utils.isListEmpty(resourceList)) {
                    // An empty result still emits an empty string, so the callback is answered
                    // rather than left waiting.
                    observer.onNext("");
                } else {
                    observer.onNext(resourceList.get(0).getResult());
                }
                observer.onComplete();
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                if (callBackFunction != null) {
                    // Removing CRLF pairs before lone LF characters means neither kind of break
                    // survives: a\r\nb\nc becomes ab\nc and then abc, while a lone carriage return
                    // is left as is.
                    result = result.replaceAll("\r\n", "");
                    result = result.replaceAll("\n", "");
                    Log.e("get_line_tree_for_app", "result: "+result);
                    // With a null callback the cache is still read but nothing is sent back.
                    callBackFunction.onCallBack(result);
                }
            }
        });
    }

    public void initVehTree(CallBackFunction callBackFunction) {
        RxManager.getInstance().subscribe(new Observable<UserInfo>() {

            @Override
            protected void subscribeActual(Observer<? super UserInfo> observer) {

                try {

                    //用户
                    List<UserInfo> lsUser = userDao.findAll();
                    // When the user table has rows, the first one becomes the field userInfo,
                    // which is the item emitted below.
                    if (Utils.isListEmpty(lsUser)) {
                        observer.onNext(new UserInfo());
                        observer.onComplete();
                    } else {
                        userInfo = lsUser.get(0);
                    }

                    //车辆树
                    get_safe_vehtree = searchResourceDao.findListByUserIdAndCmd((int) SPUtils.get(BaseApplication.getBaseApplication(), "USER_ID", 0), "get_safe_vehtree");

                    observer.onNext(userInfo);
                    observer.onComplete();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                observer.onComplete();
            }
        }, new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) throws Exception {
                // When no tree row exists the user sees a short toast and the callback is never
                // called.
                if (Utils.isListEmpty(get_safe_vehtree)) {
                    ToastUtils.showShort(BaseApplication.getBaseApplication(), "线路树数据不存在");
                } else {
                    String result = get_safe_vehtree.get(0).getResult();
                    if (callBackFunction != null) {
                        result = result.replaceAll("\r\n", "");
                        result = result.replaceAll("\n", "");
                        Log.e("get_safe_vehtree111", "result: "+result);
                        callBackFunction.onCallBack(result);
                    }
                }
            }
        });
    }

    public void intentStationRouter() {
        Bundle bundle = new Bundle();
        // The station template is formatted with the same four arguments as every other screen
        // here, and no query values are added.
        String webUrl = UrlConfig.getUrlStation();
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/station/StationManagerActivity", bundle);
    }

    public void intentMenu() {
        Bundle bundle = new Bundle();
        String webUrl = UrlConfig.getUrlMenu();
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/menu/MenuActivity", bundle);
    }

    public void intentMap(JumpInfo jumpInfo) {
        Bundle bundle = new Bundle();
        String webUrl = UrlConfig.getUrlMapMonitoring();
        String path = jumpInfo.getPath();
        // An empty or null path keeps the map-monitoring template; otherwise the path is resolved
        // through getCommonUrl before formatting.
        if (TextUtils.isEmpty(path)) {
            webUrl = UrlConfig.getUrlMapMonitoring();
        } else {
            webUrl = UrlConfig.getCommonUrl(path);
        }
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);

        // Vehicle values are appended only when a parameter is present, and with a leading '?', so
        // the template itself must hold no query.
        if (jumpInfo.getParameter() != null)
            webUrl += "?vehicle_code=" + jumpInfo.getParameter().getVehicle_code() + "&vehicle_id=" + jumpInfo.getParameter().getId();
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/MapMonitoring/MapMonitoringActivity", bundle);
    }

    public void intentPlayBack(JumpInfo jumpInfo) {
        Bundle bundle = new Bundle();
        String webUrl = UrlConfig.getUrlTrackPlayback();
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        // Same vehicle query rule as intentMap: without a parameter the formatted template is
        // passed unchanged.
        if (jumpInfo.getParameter() != null)
            webUrl += "?vehicle_code=" + jumpInfo.getParameter().getVehicle_code() + "&vehicle_id=" + jumpInfo.getParameter().getId();
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/menu/MenuActivity", bundle);
    }

    public void intentBusSketch(JumpInfo jumpInfo) {
        Bundle bundle = new Bundle();
        String webUrl = UrlConfig.getUrlBusSketch();
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        if (jumpInfo.getParameter() != null)
            webUrl += "?vehicle_code=" + jumpInfo.getParameter().getVehicle_code() + "&vehicle_id=" + jumpInfo.getParameter().getId();
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/sketch/BusSketchActivity", bundle);
    }

    public void intentBoard() {
        Bundle bundle = new Bundle();
        String webUrl = UrlConfig.getUrlBusSketch();
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/board/OperateBoardActivity", bundle);
    }

    /**
     * The passed context, not the field, is used to read DRIVER_ID.
     */
    public void intentMileageStatistics(Context context, JumpInfo jumpInfo) {
        Bundle bundle = new Bundle();
        // The template comes from the jump path via getMileage rather than a fixed getter.
        String webUrl = UrlConfig.getMileage(jumpInfo.getPath());
        webUrl = String.format(webUrl, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        if (jumpInfo.getParameter() != null)
            webUrl += "?vehicle_code=" + jumpInfo.getParameter().getVehicle_code() + "&vehicle_id=" + jumpInfo.getParameter().getId();
        // driver_id is joined with '&' if any '?' is already present and with '?' otherwise: no
        // parameter gives ...?driver_id=12, a parameter gives
        // ...?vehicle_code=A1&vehicle_id=5&driver_id=12, and 0 is sent when no DRIVER_ID is
        // stored.
        webUrl += (webUrl.contains("?") ? "&" : "?") + "driver_id=" +(int) SPUtils.get(context, "DRIVER_ID",0);
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/mileage/MileageActivity", bundle);
    }

    public void gotoAbnormalShift(JumpInfo jumpInfo) {
        Bundle bundle = new Bundle();
        String path = jumpInfo.getPath();
        String url = UrlConfig.getCommonUrl(path);
        String webUrl = String.format(url, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);
        // A missing parameter just leaves the query off, so the abnormal-shift page opens without
        // a vehicle.
        if (jumpInfo.getParameter() != null)
            webUrl += "?vehicle_code=" + jumpInfo.getParameter().getVehicle_code() + "&vehicle_id=" + jumpInfo.getParameter().getId();
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/abnormal/AbnormalShiftActivity", bundle);
    }
}

package com.cymeto.data_lib.widget.sketch;

import android.os.Bundle;
import android.util.Log;

import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.MapCarInfo;
import com.cymeto.data_lib.config.HttpConfig;
import com.cymeto.data_lib.widget.menu.MenuViewModel;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.turam.base.http.HttpCallBack;
import com.turam.base.http.HttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sketch page's navigation and look-ups. gotoAbnormalShift, intentPlayBack, intentMap and
 * getLineTree are MenuViewModel's (MapCarInfo is a JumpInfo).
 */
public class BusSketchViewModel extends MenuViewModel {
    private static final String SIMPLE = "/simple/SimpleFunctionActivity";

    /**
     * The shift page of the vehicle: the page names its path, opened as the abnormal shift is.
     */
    public void gotoShift(MapCarInfo mapCarInfo) {
        gotoAbnormalShift(mapCarInfo);
    }

    public void intentSendMessage(MapCarInfo mapCarInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", UrlConfig.getUrlSendSms() + "?vehicle_code="
                + mapCarInfo.getParameter().getVehicle_code() + "&vehicle_id=" + mapCarInfo.getParameter().getId());
        intentByRouter(SIMPLE, bundle);
    }

    /**
     * The voice talk with the vehicle's terminal.
     */
    public void intentToJrtpByRouter(MapCarInfo mapCarInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("vehicle_code", mapCarInfo.getParameter().getVehicle_code());
        bundle.putString("vehicle_id", mapCarInfo.getParameter().getId());
        intentByRouter("/jrtp/JrtpActivity", bundle);
    }

    /**
     * The stations of the line the page names ({"line_id":"…"}); the server's answer goes to the page.
     */
    public void getStationList(String data, CallBackFunction function) {
        requestLine("get_line_station", data, function);
    }

    /**
     * The vehicles of the line the page names.
     */
    public void getCarList(String data, CallBackFunction function) {
        requestLine("get_line_vehicle", data, function);
    }

    private void requestLine(String cmd, String data, CallBackFunction function) {
        String url = HttpConfig.getUrlStationInfo();
        try {
            JSONObject jsonParam = HttpConfig.getJsonParam(cmd, new JSONObject(data));
            JSONObject head = (JSONObject) jsonParam.get("head");
            head.put("server_id", "203.0.113.74");
            head.put("user_id", "33554909");
            head.put("isCompress", false);
            url += jsonParam.toString();
        } catch (JSONException | RuntimeException e) {
            // not a JSON object: nothing to ask, the page gets no answer
            e.printStackTrace();
            return;
        }
        HttpEngine.getInstance().request(1, url, null, new HttpCallBack<String>() {
            @Override
            public void success(String s) {
                function.onCallBack(s);
            }

            @Override
            public void fail(String code, String msg) {
                Log.e(cmd, "code = " + code + " msg = " + msg);
            }
        });
    }
}

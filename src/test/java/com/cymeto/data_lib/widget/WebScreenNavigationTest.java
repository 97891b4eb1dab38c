/*
 * Robolectric tests that open the menu, web and sketch screens by route and then call one of the
 * page's bridge handlers with JSON. Each test checks which screen opens and which URL its web view
 * loads. route builds the router intent, opens it through Pages and drains the intents started on
 * the way. go calls a handler, opens whatever intent it started, keeps that screen in the static
 * opened and answers "ClassName url". check feeds go pairs of JSON and expected answer. setUp
 * stubs the server and stores the token and driver id that the expected URLs carry.
 */
package com.cymeto.data_lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.R;
import com.cymeto.data_lib.UrlConfig;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu, web and sketch screens open the screen of a page's jump with the URL built for it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenNavigationTest {
    /**
     * SIMPLE and MENU end in a space because go joins the class name and the loaded URL with one
     * space. B is the base URL that every expected address starts with.
     */
    static final String B = UrlConfig.getBaseUrl(), SIMPLE = "SimpleFunctionActivity ", MENU = "MenuActivity ";
    /**
     * CAR closes a JSON object with a parameter block. Joined to a title fragment such as
     * "{\"title\":\"地图\"", it gives a whole object whose vehicle_code and id come back as Q, and
     * whose terminal_no T9 shows up in the video URL.
     */
    static final String CAR = ",\"parameter\":{\"vehicle_code\":\"A1\",\"id\":\"7\",\"terminal_no\":\"T9\"}}";
    /**
     * This is the query string expected whenever the JSON carries CAR. For example,
     * "/track-playback" + Q is what the track page loads.
     */
    static final String Q = "?vehicle_code=A1&vehicle_id=7";
    final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // TOKEN "t1" shows up in URLs as access_token=t1, and DRIVER_ID 5 as driver_id=5 in the
        // mileage URLs.
        Pages.stubServer();
        SPUtils.put(app, "TOKEN", "t1");
        SPUtils.put(app, "DRIVER_ID", 5);
    }

    /** The screen a route opens with this URL in its bundle, as the app's router would start it. */
    static Activity route(String path, String url) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", url);
        Activity screen = Pages.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route" + path)).putExtra("bundle", bundle));
        while (Pages.started() != null) ;
        return screen;
    }

    /**
     * The lookup gives null for a screen without this web view, which go uses to answer the class
     * name alone, as with "JrtpActivity".
     */
    static BridgeWebView page(Activity screen) {
        return screen.findViewById(R.id.ds_webview_main);
    }

    /** Answers "Screen url" of what opens, or null for nothing; the screen opened last is in {@link #opened}. */
    static String go(Activity from, String handler, String json) throws Exception {
        Pages.call(page(from), handler, json);
        Intent intent = Pages.started();
        // A handler that starts nothing answers null, as the 报修 title does on the menu page.
        if (intent == null) return null;
        opened = Pages.open(intent);
        // For example, the menu handler with the 轨迹回放 title plus CAR answers "MenuActivity " + B +
        // "/track-playback" + Q.
        return opened.getClass().getSimpleName() + (page(opened) == null ? "" : " " + Pages.loadedUrl(opened, R.id.ds_webview_main));
    }

    /**
     * Static and overwritten by each go call that opens a screen; tests read it after check to
     * inspect the last screen's header or content.
     */
    static Activity opened;

    /**
     * Even indexes hold JSON and odd indexes the expected answer; the JSON also serves as the
     * assertion message. An odd-length array would throw on the last, unpaired element.
     */
    static void check(Activity from, String handler, String... jsonAndExpected) throws Exception {
        for (int i = 0; i < jsonAndExpected.length; i += 2)
            assertEquals(jsonAndExpected[i], jsonAndExpected[i + 1], go(from, handler, jsonAndExpected[i]));
    }

    @Test
    public void menuPageOpensItsBranches() throws Exception {
        Activity menu = route("/menu/MenuActivity", B + "/menu");
        assertEquals(B + "/menu", Pages.loadedUrl(menu, R.id.ds_webview_main));
        // The same path "shift" under two titles gives the same URL. The mileage path appends
        // driver_id=5, after Q when CAR is present, and 报修 opens nothing.
        check(menu, "native_pushNextVC",
                "{\"title\":\"站点采集\"}", SIMPLE + B + "/site-collection",
                "{\"title\":\"更多\"}", MENU + B + "/menu",
                "{\"title\":\"地图监控\"}", MENU + B + "/mapMonitoring",
                "{\"title\":\"轨迹回放\"" + CAR, MENU + B + "/track-playback" + Q,
                "{\"title\":\"行车示意图\"" + CAR, "BusSketchActivity " + B + "/bus-sketch" + Q,
                "{\"title\":\"运营看板\"}", SIMPLE + B + "/bus-sketch",
                "{\"title\":\"里程统计\",\"path\":\"mileage\"}", SIMPLE + B + "/mileage?driver_id=5",
                "{\"title\":\"里程统计\",\"path\":\"mileage\"" + CAR, SIMPLE + B + "/mileage" + Q + "&driver_id=5",
                "{\"title\":\"班次管理\",\"path\":\"shift\"}", SIMPLE + B + "/shift",
                "{\"title\":\"班次\",\"path\":\"shift\"}", SIMPLE + B + "/shift",
                "{\"title\":\"报修\"}", null);
        // This handler appends Q from the parameter block, so the same 地图 title gives
        // mapMonitoring + Q.
        check(menu, "native_pushNextVCOfParameter",
                "{\"title\":\"班次\",\"path\":\"abnormal-shift\"" + CAR, SIMPLE + B + "/abnormal-shift" + Q,
                "{\"title\":\"地图\"" + CAR, MENU + B + "/mapMonitoring" + Q);
    }

    @Test
    public void webScreenOpensTodosByObjectIdAndOtherPathsWithTheToken() throws Exception {
        Activity web = route("/simple/SimpleFunctionActivity", B + "/work");
        assertEquals(B + "/work", Pages.loadedUrl(web, R.id.ds_webview_main));
        // The object_id value is left open; each case appends a number and "}}" to close both
        // objects.
        String todo = "{\"title\":\"待办\",\"path\":{\"detail_id\":\"9\",\"type\":\"2\",\"object_id\":";
        String erp = "{\"detail_id\":\"9\",\"doc_type\":\"2\"}";
        // The object_id picks the page: 30 and 40 both open Document_Detaile, with doc_type 1 and
        // 2. Object 2000 opens carState only when the type is "0", and 10, 50 and 7 open nothing.
        check(web, "native_pushNextVC",
                todo + "105}}", SIMPLE + B + "/wage?detaile={\"object_id\":105,\"detail_id\":\"9\",\"type\":\"2\"}&access_token=t1",
                todo + "21}}", SIMPLE + B + "/Bus-ExaminationApproval?detaile=" + erp + "&type=21&access_token=t1",
                todo + "30}}", SIMPLE + B + "/Document_Detaile?detail_id=9&doc_type=1&access_token=t1",
                todo + "40}}", SIMPLE + B + "/Document_Detaile?detail_id=9&doc_type=2&access_token=t1",
                todo + "10002}}", SIMPLE + B + "/logDetails?detaile={\"object_id\":10002,\"detail_id\":\"9\",\"type\":\"2\"}&access_token=t1",
                todo + "1000}}", SIMPLE + B + "/leave?detaile=" + erp + "&access_token=t1",
                todo + "1010}}", SIMPLE + B + "/workOvertime?detaile=" + erp + "&access_token=t1",
                todo + "1050}}", SIMPLE + B + "/routineDetails?detaile={\"detail_id\":\"9\"}&access_token=t1",
                todo.replace("\"2\"", "\"0\"") + "2000}}",
                SIMPLE + B + "/carState?detaile={\"object_id\":2000,\"detail_id\":\"9\",\"type\":\"0\"}&type=1&access_token=t1",
                todo + "2000}}", null,
                todo + "10}}", null, todo + "50}}", null, todo + "7}}", null,
                "{\"title\":\"报修\",\"path\":\"repair\"}", SIMPLE + B + "/repair?access_token=t1");
        check(web, "native_pushNextVCOfParameter",
                "{\"title\":\"班次\",\"path\":\"abnormal-shift\"" + CAR, SIMPLE + B + "/abnormal-shift" + Q);
    }

    @Test
    public void sketchPageOpensTheVehicleScreens() throws Exception {
        // With the microphone granted, the voice title opens JrtpActivity directly; the last test
        // covers the case without it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity sketch = route("/sketch/BusSketchActivity", B + "/bus-sketch");
        assertEquals(B + "/bus-sketch", Pages.loadedUrl(sketch, R.id.ds_webview_main));
        // The video URL is built from terminal_no T9 and channel 1. The header of the opened
        // screen then shows vehicle_code A1 on a black status bar.
        check(sketch, "native_pushNextVCOfParameter", "{\"title\":\"视频\"" + CAR,
                SIMPLE + "http://gps.example/weixin/page/video_live_h5/index.html?terminal_no=T9&channel_id=1");
        assertEquals("A1", ((TextView) opened.findViewById(R.id.header_content)).getText().toString());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.header_rl).getVisibility());
        assertEquals(Color.BLACK, opened.getWindow().getStatusBarColor());
        check(sketch, "native_pushNextVCOfParameter",
                "{\"title\":\"短信\"" + CAR, SIMPLE + B + "/sendSMS" + Q,
                "{\"title\":\"轨迹\"" + CAR, MENU + B + "/track-playback" + Q,
                "{\"title\":\"地图\"" + CAR, MENU + B + "/mapMonitoring" + Q,
                "{\"title\":\"班次\",\"path\":\"shift\"" + CAR, SIMPLE + B + "/shift" + Q,
                "{\"title\":\"语音\"" + CAR, "JrtpActivity");
        // JrtpActivity's first content view names the vehicle code and, in brackets, its id from
        // the parameter block.
        assertEquals("语音对讲: A1 (7)", ((TextView) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        check(sketch, "native_abnormal_shift", "{\"title\":\"未处理班次\",\"path\":\"abnormal-shift\"" + CAR, SIMPLE + B + "/abnormal-shift" + Q);
        // An empty handler name still routes the shift title, appending Q like
        // native_pushNextVCOfParameter.
        check(sketch, "", "{\"title\":\"班次\",\"path\":\"shift\"" + CAR, SIMPLE + B + "/shift" + Q);
    }

    @Test
    public void sketchVoiceWithoutTheMicrophoneAsksWithItsRationale() throws Exception {
        // The microphone is not granted and the rationale flag is set, so the voice title opens no
        // screen and a dialog explains the request instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Activity sketch = route("/sketch/BusSketchActivity", B + "/bus-sketch");
        assertNull(go(sketch, "native_pushNextVCOfParameter", "{\"title\":\"语音\"" + CAR));
        assertEquals("通话功能需要使用到您的麦克风功能，您确定要打开吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

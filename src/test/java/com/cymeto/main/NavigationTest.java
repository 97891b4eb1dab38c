/*
 * Checks where each tab page's native_pushNextVC bridge call leads, by naming the screen a JSON
 * message starts and the URL that screen's web view loaded. setUp saves a token and a driver id,
 * clears OnClickHelper's last tap and opens MainActivity, whose fragments supply the home, line
 * and settings pages. The bus page gets its own host. go advances the clock before every tap so no
 * tap is dropped as a fast click, and check runs go over message and expected pairs.
 */
package com.cymeto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.bus.BusFragment;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.widget.studyonline.StudyOnlineActivity;
import com.cymeto.dispatch.MainActivity;
import com.cymeto.line.LineFragment;
import com.cymeto.setting.SettingFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.utils.SPUtils;
import com.turam.base.widget.OnClickHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The tab pages' native_pushNextVC opens the screen of its path with the URL its view model built. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Expected results are the screen's simple class name, a space, then B plus the path.
     */
    static final String B = UrlConfig.getBaseUrl(), SIMPLE = "SimpleFunctionActivity", MENU = "MenuActivity";
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Pages.stubServer();
        Context app = ApplicationProvider.getApplicationContext();
        // t1 and 5 reappear in the expected URLs as ?access_token=t1 and ?driver_id=5.
        SPUtils.put(app, "TOKEN", "t1");
        SPUtils.put(app, "DRIVER_ID", 5);
        // the clock restarts each test while OnClickHelper's last tap is static: start with no last tap
        Field last = OnClickHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE leaves room so that the current time minus it does not overflow,
        // as it would with Long.MIN_VALUE itself.
        last.set(null, Long.MIN_VALUE / 2);
        main = Pages.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route/main/MainActivity")));
        // Settles pending work; the loop that follows drains the Intents opening main started, so
        // each test's first Pages.started() sees only its own tap.
        Pages.idle();
        while (Pages.started() != null) ;
    }

    static BridgeWebView page(Fragment f) {
        return f.requireView().findViewById(R.id.ds_webview_main);
    }

    <T extends Fragment> T tab(Class<T> cls) {
        // Returns the first of main's fragments of that class; a missing tab fails with an
        // AssertionError naming the class.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls);
    }

    /** The page sends json; answers "Screen url" of the screen that opens, or null for none. */
    static String go(BridgeWebView page, String json) throws Exception {
        // Two seconds clears the fast-click window after the previous tap;
        // aSecondTapInsideTheFastClickWindowDoesNothing shows that 900 ms is still inside it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Pages.call(page, "native_pushNextVC", json);
        Intent intent = Pages.started();
        // Null when the tap started nothing, as for the bus page's repair.
        if (intent == null) return null;
        Activity screen = Pages.open(intent);
        // Screens without ds_webview_main, such as NoticeActivity, give only their class name.
        String url = screen.findViewById(R.id.ds_webview_main) == null ? "" : " " + Pages.loadedUrl(screen, R.id.ds_webview_main);
        return screen.getClass().getSimpleName() + url;
    }

    static void check(BridgeWebView page, String... jsonAndExpected) throws Exception {
        // Odd entries are messages and even ones the expected results. The message labels a
        // failing assertion, and a null expected result means no screen may start.
        for (int i = 0; i < jsonAndExpected.length; i += 2)
            assertEquals(jsonAndExpected[i], jsonAndExpected[i + 1], go(page, jsonAndExpected[i]));
    }

    @Test
    public void homePageOpensEachFunction() throws Exception {
        // From home, mileage gets ?driver_id=5, clock and repair get ?access_token=t1, and shift
        // gets no query. 运营看板 opens the bus-sketch URL in SimpleFunctionActivity, not in
        // BusSketchActivity.
        check(page(tab(HomeFragment.class)),
                "{\"subTitle\":\"站点管理\"}", SIMPLE + " " + B + "/site-collection",
                "{\"subTitle\":\"更多\"}", MENU + " " + B + "/menu",
                "{\"subTitle\":\"地图监控\"}", MENU + " " + B + "/mapMonitoring",
                "{\"subTitle\":\"轨迹回放\"}", MENU + " " + B + "/track-playback",
                "{\"subTitle\":\"行车示意图\"}", "BusSketchActivity " + B + "/bus-sketch",
                "{\"subTitle\":\"运营看板\"}", SIMPLE + " " + B + "/bus-sketch",
                "{\"subTitle\":\"我的排班\",\"path\":\"mileage\"}", SIMPLE + " " + B + "/mileage?driver_id=5",
                "{\"subTitle\":\"我的班次\",\"path\":\"shift\"}", SIMPLE + " " + B + "/shift",
                "{\"subTitle\":\"考勤统计\",\"path\":\"clock\"}", SIMPLE + " " + B + "/clock?access_token=t1",
                "{\"subTitle\":\"消息通知\"}", "NoticeActivity",
                "{\"subTitle\":\"报修\",\"path\":\"repair\"}", SIMPLE + " " + B + "/repair?access_token=t1",
                // the raw text is matched and the first branch wins
                "{\"subTitle\":\"更多\",\"title\":\"站点采集\"}", SIMPLE + " " + B + "/site-collection");
    }

    @Test
    public void aSecondTapInsideTheFastClickWindowDoesNothing() throws Exception {
        BridgeWebView home = page(tab(HomeFragment.class));
        assertEquals(MENU + " " + B + "/menu", go(home, "{\"subTitle\":\"更多\"}"));
        // 900 ms after the tap that opened the menu, the same tap is dropped and starts nothing.
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        Pages.call(home, "native_pushNextVC", "{\"subTitle\":\"更多\"}");
        assertNull(Pages.started());
        // go adds two more seconds, 2.9 s after the first tap, so the menu opens again.
        assertEquals(MENU + " " + B + "/menu", go(home, "{\"subTitle\":\"更多\"}"));
    }

    @Test
    public void linePageOpensBySubTitle() throws Exception {
        BridgeWebView line = page(tab(LineFragment.class));
        check(line,
                "{\"subTitle\":\"站点采集\"}", SIMPLE + " " + B + "/site-collection",
                "{\"subTitle\":\"地图监控\"}", MENU + " " + B + "/mapMonitoring",
                "{\"subTitle\":\"里程统计\",\"path\":\"mileage\"}", SIMPLE + " " + B + "/mileage?driver_id=5",
                "{\"subTitle\":\"班次管理\",\"path\":\"shift\"}", SIMPLE + " " + B + "/shift",
                "{\"subTitle\":\"积分\",\"path\":\"score\"}", "StudyOnlineActivity " + B + "/score?driver_id=5",
                "{\"subTitle\":\"待办\",\"path\":\"todo\"}", SIMPLE + " " + B + "/todo?access_token=t1",
                "{\"subTitle\":\"报修\",\"path\":\"repair\"}", SIMPLE + " " + B + "/repair?access_token=t1");
    }

    @Test
    public void linePageStudyAlsoStartsTheStudyScreenDirectly() throws Exception {
        BridgeWebView line = page(tab(LineFragment.class));
        // go opens only the first Intent; the tap also started a second, StudyOnlineActivity with
        // the same URL, which the next line takes.
        assertEquals("StudyOnlineActivity " + B + "/exam?driver_id=5", go(line, "{\"subTitle\":\"专题考试\",\"path\":\"exam\"}"));
        Activity direct = Pages.open(Pages.started());
        assertEquals(StudyOnlineActivity.class, direct.getClass());
        assertEquals(B + "/exam?driver_id=5", Pages.loadedUrl(direct, R.id.ds_webview_main));
    }

    @Test
    public void linePageUnknownSubTitleWithoutPathOnlyToasts() throws Exception {
        // Here the path decides: repair without one only toasts, while with path repair
        // linePageOpensBySubTitle opens the screen.
        assertNull(go(page(tab(LineFragment.class)), "{\"subTitle\":\"报修\"}"));
        assertEquals("功能尚未开放..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPageOpensThePathWithTheToken() throws Exception {
        check(page(tab(SettingFragment.class)), "{\"path\":\"help\"}", SIMPLE + " " + B + "/help?access_token=t1");
    }

    @Test
    public void busPageOpensEachFunction() throws Exception {
        // A plain FragmentActivity hosts BusFragment; commitNow builds its view at once, so loadH5
        // and page(bus) can use it straight away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BusFragment bus = new BusFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bus).commitNow();
        bus.loadH5(); // nothing in the app hosts it: loaded as MainActivity loads home
        assertEquals(B + "/vehicle", shadowOf(page(bus)).getLastLoadedUrl());
        // Same targets as home, except that repair with a path opens nothing on this page.
        check(page(bus),
                "{\"subTitle\":\"站点采集\"}", SIMPLE + " " + B + "/site-collection",
                "{\"subTitle\":\"更多\"}", MENU + " " + B + "/menu",
                "{\"subTitle\":\"地图监控\"}", MENU + " " + B + "/mapMonitoring",
                "{\"subTitle\":\"轨迹回放\"}", MENU + " " + B + "/track-playback",
                "{\"subTitle\":\"行车示意图\"}", "BusSketchActivity " + B + "/bus-sketch",
                "{\"subTitle\":\"排班管理\",\"path\":\"mileage\"}", SIMPLE + " " + B + "/mileage?driver_id=5",
                "{\"subTitle\":\"我的班次\",\"path\":\"shift\"}", SIMPLE + " " + B + "/shift",
                "{\"subTitle\":\"报修\",\"path\":\"repair\"}", null);
    }
}

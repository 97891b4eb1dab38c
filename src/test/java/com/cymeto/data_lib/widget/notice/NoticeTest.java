/*
 * Robolectric tests of NoticeActivity, the notice list that home's page and
 * HomeViewModel.gotoNotice open. The list loads from the stub server, four tabs switch between
 * kinds, and each row's label either opens a detail page with the token or stays put. Other tests
 * point the proxy port at an empty server and at a closed one, and clear the token to see the
 * login event. row lays the list out so its children are bound views. tapReady moves time past
 * OnClickHelper's fast-click window, so every click in the tests is handled.
 */
package com.cymeto.data_lib.widget.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.R;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.widget.funcation.SimpleFunctionActivity;
import com.cymeto.main.HomeFragment;
import com.cymeto.main.HomeViewModel;
import com.cymeto.stub.StubServer;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.BaseViewModel;
import com.turam.base.http.GotoLoginEvent;
import com.turam.base.utils.SPUtils;
import com.turam.base.widget.OnClickHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

/** The notice list home opens, its four kinds, and the detail pages its rows open. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Counts GotoLoginEvents delivered to onEvent while this test is registered on EventBus.
     */
    private int logins;

    @Before
    public void setUp() throws Exception {
        Pages.stubServer();
        SPUtils.put(app, "TOKEN", "t1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GotoLoginEvent e) {
        logins++;
    }

    @Test
    public void homeOpensTheNoticeListOfEachKind() throws Exception {
        new BaseViewModel().intentByRouter("/main/MainActivity");
        FragmentActivity main = Pages.open(Pages.started());
        BridgeWebView home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = f.getView().findViewById(R.id.ds_webview_main);
        }
        // Clears the fast-click window so the bridge call that follows is not dropped.
        tapReady();
        Pages.call(home, "native_pushNextVC", "{\"title\":\"消息通知\"}");
        NoticeActivity screen = Pages.open(Pages.started());
        RecyclerView list = screen.findViewById(R.id.notice_rv);
        // The stub data gives kind 1 six notices and every other kind two.
        int[] counts = {6, 2, 2, 2};
        // The list loads asynchronously, so the test waits until its item count reaches 6.
        Pages.await(() -> list.getAdapter().getItemCount() == 6);
        View row = row(list, 0);
        assertEquals("2024-05-06 09:30:00", text(row, R.id.time_tv));
        assertEquals("30 关于五一值班安排的通知", text(row, R.id.content_tv));
        String[] titles = {"您有一份公文审批，请及时处理", "您有一条到期提醒，请及时处理",
                "您有一条系统消息，请及时处理", "您有一条调度消息提醒，请及时处理"};
        String[] tips = {"待办提醒", "到期提醒", "系统提醒", "调度消息提醒"};
        int[] icons = {R.mipmap.gongzuo, R.mipmap.icon3, R.mipmap.icon2, R.mipmap.icon4};
        int[] tabs = {R.id.notice_kind1_tv, R.id.notice_kind2_tv, R.id.notice_kind3_tv, R.id.notice_kind4_tv};
        // Kind 1 is already showing on open, so only kinds 2 to 4 need a tab click.
        for (int kind = 0; kind < 4; kind++) {
            if (kind > 0) screen.findViewById(tabs[kind]).performClick();
            String tip = tips[kind];
            int count = counts[kind];
            // Kinds 2 to 4 all have two rows, so the count alone cannot show that the new kind has
            // loaded; the first row's tip must match as well.
            Pages.await(() -> list.getAdapter().getItemCount() == count && tip.equals(text(row(list, 0), R.id.notice_tips_tv)));
            assertEquals(count, list.getAdapter().getItemCount());
            assertTrue(screen.findViewById(tabs[kind]).isSelected());
            assertEquals(tips[kind], text(row(list, 0), R.id.notice_tips_tv));
            assertEquals(titles[kind], text(row(list, 0), R.id.title_tv));
            ImageView icon = row(list, 0).findViewById(R.id.icon_tips);
            // The icon is checked by the resource id its drawable was created from.
            assertEquals(icons[kind], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rowsShowTheirActionAndOpenTheirPage() throws Exception {
        RecyclerView list = notices();
        // kind 1: 30/approval 1, 1000/approval 1, 2000/type 0/approval 0, 2000/type 1, 10, 9999
        String no = "暂不支持手机端操作,请到网页管理端处理";
        // The first three rows carry an action label at 14 sp size; the rest show the
        // unsupported-on-mobile message at 12, and tapping them opens nothing.
        String[] labels = {"去审批", "去审批", "去查看", no, no, no};
        String[] pages = {"Document_Detaile?detail_id=3001&doc_type=1",
                "leave?detaile={\"detail_id\":\"1001\"}", "carState?detaile=", null, null, null};
        for (int i = 0; i < 6; i++) {
            TextView label = row(list, i).findViewById(R.id.goto_tips_tv);
            assertEquals(labels[i], label.getText().toString());
            assertEquals(i < 3 ? 14f : 12f, label.getTextSize(), 0.01f);
            // Each tap follows a fresh tapReady, or the fast-click check would drop taps that come
            // close together.
            tapReady();
            label.performClick();
            Intent opened = Pages.started();
            if (pages[i] == null) {
                assertNull(opened);
                continue;
            }
            String url = opened.getBundleExtra("bundle").getString("WEBVIEW_URL");
            // Each URL starts with the page's common URL and ends with the token "t1" stored in
            // setUp; only the first row's page is also opened to check that it loads that URL.
            assertTrue(url, url.startsWith(UrlConfig.getCommonUrl(pages[i])));
            assertTrue(url, url.endsWith("&access_token=t1"));
            if (i == 0) assertEquals(url, Pages.loadedUrl(Pages.open(opened), R.id.ds_webview_main));
        }
    }

    @Test
    public void emptyAnswerEmptiesTheListAndFailuresOnlyToast() throws Exception {
        RecyclerView list = notices();
        NoticeActivity screen = (NoticeActivity) list.getContext();
        File data = tmp.newFolder();
        Files.writeString(new File(data, "data.json").toPath(), "{\"notices\":[]}");
        // The stub server reads its data directory from stub.data when it starts, so the property
        // is cleared once this server is running on a free port.
        System.setProperty("stub.data", data.getPath());
        StubServer empty = StubServer.start(0);
        System.clearProperty("stub.data");
        // The app's requests go through the proxy port, so changing this property redirects them;
        // it is restored in finally.
        String port = System.getProperty("http.proxyPort");
        try {
            System.setProperty("http.proxyPort", String.valueOf(empty.port()));
            screen.findViewById(R.id.notice_kind2_tv).performClick();
            Pages.await(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, list.getAdapter().getItemCount());

            // The socket takes a free port and closes it, leaving a port with nothing listening.
            // The request is refused, and the toast says so.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            screen.findViewById(R.id.notice_kind3_tv).performClick();
            Pages.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        } finally {
            System.setProperty("http.proxyPort", port);
            empty.stop();
        }
        EventBus.getDefault().register(this);
        try {
            // An empty token makes the list request post exactly one GotoLoginEvent, while the
            // list stays empty and the screen stays open.
            SPUtils.put(app, "TOKEN", "");
            screen.findViewById(R.id.notice_kind4_tv).performClick();
            Pages.await(() -> logins > 0);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, logins);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(screen.isFinishing());
    }

    /** The notice list opened by its route, showing kind 1. */
    private RecyclerView notices() throws Exception {
        // gotoNotice starts the notice route; opening it shows kind 1 with six rows.
        new HomeViewModel().gotoNotice(null);
        RecyclerView list = ((NoticeActivity) Pages.open(Pages.started())).findViewById(R.id.notice_rv);
        Pages.await(() -> list.getAdapter().getItemCount() == 6);
        return list;
    }

    /** Bound row i: the list is laid out first, as a frame would. */
    private static View row(RecyclerView list, int i) {
        // Fixed 1080 by 8000 sizes fit every row, and since nothing scrolls, child index i is
        // adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps closer than OnClickHelper's window are dropped: the next tap comes after it. */
    private static void tapReady() {
        // isFastClick records a tap time, and idling 1100 ms moves the clock past the window.
        OnClickHelper.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}

/*
 * Checks that the line tree and the vehicle tree are fetched from the server when the main screen
 * opens, cached in SearchResource rows keyed by user and command, and handed to the menu and
 * sketch pages through bridge handlers. setUp clears the database, inserts logged-in user 105 and
 * stores USER_ID, so every row here belongs to that user. All database work goes through db, which
 * runs it on a new thread and blocks for the result. ask sends a handler call and waits until the
 * page's last evaluated script changes, then returns the answer.
 */
package com.cymeto.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.SearchResourceDao;
import com.cymeto.data_lib.db.tab.SearchResource;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.data_lib.widget.menu.MenuViewModel;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.utils.SPUtils;
import com.turam.base.BaseViewModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The trees synced from the server, cached, and answered to the menu and sketch pages. */
@RunWith(RobolectricTestRunner.class)
public class TreeSyncTest {
    /**
     * The two command names that key the cached rows.
     */
    private static final String VEH = "get_safe_vehtree", LINES = "get_line_tree_for_app";
    private static final int USER = 105;
    private final Context app = ApplicationProvider.getApplicationContext();
    private final SearchResourceDao dao = DBCore.getInstance(app).getSearchResourceDao();

    @Before
    public void setUp() throws Exception {
        Pages.stubServer();
        db(() -> {
            // Clearing all tables keeps rows from other tests out of the counts.
            DBCore.getInstance(app).clearAllTables();
            UserInfo user = new UserInfo();
            user.setUser_id(USER);
            user.setIsLogin(1);
            DBCore.getInstance(app).getUserDao().insertUser(user);
            return null;
        });
        SPUtils.put(app, "USER_ID", USER); // as login stores it
    }

    @Test
    public void mainScreenStoresEachTreeUpdatingItsRow() throws Exception {
        // A pre-stored row lets the test check that the sync updates this row instead of adding a
        // second one.
        store(VEH, "old");
        main();
        // The test waits until both trees have been written.
        Pages.await(() -> !result(LINES).isEmpty() && !result(VEH).equals("old"));
        assertEquals(1, rows(VEH).size());
        assertEquals(1, rows(LINES).size());
        JSONArray vehLines = new JSONObject(result(VEH)).getJSONObject("content").getJSONArray("lines");
        // The codes, counts and names checked here come from the server's data.
        assertEquals("A1001", vehLines.getJSONObject(0).getJSONArray("vehicles").getJSONObject(0).getString("vehicle_code"));
        assertEquals(2, vehLines.getJSONObject(1).getJSONArray("vehicles").length());
        JSONArray lines = new JSONObject(result(LINES)).getJSONObject("content").getJSONArray("lines");
        assertEquals(5, lines.getJSONObject(0).getInt("station_count"));
        assertEquals("2路", lines.getJSONObject(1).getString("line_name"));
    }

    @Test
    public void failedSyncShowsTheCodeAndKeepsTheRows() throws Exception {
        store(VEH, "v");
        store(LINES, "l");
        // Saved so the finally block can restore it.
        String port = System.getProperty("http.proxyPort");
        // Opening and then closing a socket leaves a port with nothing listening, so requests
        // through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            main();
            Pages.await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // On failure the toast shows code -1 and the connection error.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("code = -1 msg=.*refused.*"));
        // The stored rows are left unchanged.
        assertEquals("v", result(VEH));
        assertEquals("l", result(LINES));
        assertEquals(1, rows(LINES).size());
    }

    @Test
    public void menuAndSketchPagesAnswerTheStoredTreesWithoutLineBreaks() throws Exception {
        // The stored values contain CR LF and LF pairs, and the answers must come back with them
        // removed.
        store(LINES, "{\"lines\":\r\n[1,\n2]}");
        store(VEH, "{\"v\":\n1}");
        // intentMenu starts the menu screen; Pages.open opens the intent it started.
        new MenuViewModel().intentMenu();
        BridgeWebView menu = page(Pages.open(Pages.started()));
        assertEquals("{\"lines\":[1,2]}", ask(menu, "native_getLineTree", ""));
        assertEquals("{\"v\":1}", ask(menu, "native_getCarTree", ""));
        // The sketch page answers from the same line-tree row.
        assertEquals("{\"lines\":[1,2]}", ask(sketch(), "native_getLineTree", ""));
    }

    @Test
    public void menuPageWithNothingStored() throws Exception {
        new MenuViewModel().intentMenu();
        BridgeWebView menu = page(Pages.open(Pages.started()));
        // An empty line tree is answered with an empty string, while a missing vehicle tree gives
        // a toast and no answer.
        assertEquals("", ask(menu, "native_getLineTree", ""));
        String before = shadowOf(menu).getLastEvaluatedJavascript();
        Pages.call(menu, "native_getCarTree", "");
        Pages.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("线路树数据不存在", ShadowToast.getTextOfLatestToast());
        // A null answer after the earlier script means nothing was sent.
        assertNull(Pages.answer(menu, before));
    }

    @Test
    public void sketchPageGetsTheStationsAndVehiclesOfTheLine() throws Exception {
        BridgeWebView sketch = sketch();
        // The line_id here is a string, while the next call sends a number; both are accepted.
        JSONObject st = new JSONObject(ask(sketch, "native_getLineStation", "{\"line_id\":\"101\"}")).getJSONObject("content");
        assertEquals(5, st.getJSONArray("stations").length());
        assertEquals("火车站", st.getJSONArray("stations").getJSONObject(0).getString("station_name"));
        JSONObject cars = new JSONObject(ask(sketch, "native_getCarMessage", "{\"line_id\":102}")).getJSONObject("content");
        assertEquals(2, cars.getJSONArray("vehicles").length());
        assertEquals("B2001", cars.getJSONArray("vehicles").getJSONObject(0).getString("vehicle_code"));
    }

    @Test
    public void failedSketchRequestAnswersNothing() throws Exception {
        BridgeWebView sketch = sketch();
        String before = shadowOf(sketch).getLastEvaluatedJavascript();
        Pages.call(sketch, "native_getLineStation", "{\"line_id\":\"999\"}");
        Pages.call(sketch, "native_getCarMessage", "not json");
        // The failure is only visible through the log under the get_line_station tag.
        Pages.await(() -> !ShadowLog.getLogsForTag("get_line_station").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("get_line_station").get(0).msg.startsWith("code = 404"));
        assertNull(Pages.answer(sketch, before));
        // The failures leave the page's screen open.
        assertFalse(((Activity) sketch.getContext()).isFinishing());
    }

    private void main() throws Exception {
        // Routing to the main screen is what starts the sync.
        new BaseViewModel().intentByRouter("/main/MainActivity");
        assertEquals(MainActivity.class, Pages.open(Pages.started()).getClass());
    }

    private BridgeWebView sketch() throws Exception {
        new MenuViewModel().intentBusSketch(new JumpInfo());
        return page(Pages.open(Pages.started()));
    }

    private static BridgeWebView page(Activity screen) {
        return screen.findViewById(R.id.ds_webview_main);
    }

    /** The page calls a handler; waits for the answer that comes from background work. */
    private static String ask(BridgeWebView page, String handler, String data) throws Exception {
        // Whatever is evaluated after this script counts as the answer.
        String before = shadowOf(page).getLastEvaluatedJavascript();
        Pages.call(page, handler, data);
        // Objects.equals also handles a page that has evaluated nothing yet.
        Pages.await(() -> !Objects.equals(before, shadowOf(page).getLastEvaluatedJavascript()));
        return Pages.answer(page, before);
    }

    private void store(String cmd, String result) throws Exception {
        SearchResource row = new SearchResource();
        row.setUser_id(USER);
        row.setCmd(cmd);
        row.setResult(result);
        db(() -> {
            dao.insertSearchResource(row);
            return null;
        });
    }

    private List<SearchResource> rows(String cmd) {
        try {
            // Checked failures are rethrown unchecked, so rows and result can be used inside await
            // lambdas.
            return db(() -> dao.findListByUserIdAndCmd(USER, cmd));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String result(String cmd) {
        List<SearchResource> rows = rows(cmd);
        // Returns an empty string when there is no row, and the first row's result otherwise.
        return rows.isEmpty() ? "" : rows.get(0).getResult();
    }

    /** Database work runs off the main thread, as in the app. */
    private static <T> T db(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        // Each call starts a new thread; get blocks and rethrows the work's failure wrapped in an
        // ExecutionException.
        new Thread(task).start();
        return task.get();
    }
}

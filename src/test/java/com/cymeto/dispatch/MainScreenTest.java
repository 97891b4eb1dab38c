/*
 * Drives the main screen under Robolectric: each test first logs in through the login page's
 * bridge, then opens the screen the router started. It checks the tabs, the pages' bridge calls,
 * the sidebar, the logout paths, re-login, the back key and push clicks. login returns only once
 * the user name and the update dialog have appeared. Every activity opened through open is kept in
 * opened so that close can tear it down after the test. The helpers read page state through
 * Robolectric shadows, and main keeps the current main screen's controller so lifecycle tests can
 * pause and resume it.
 */
package com.cymeto.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cymeto.Pages;
import com.cymeto.bus.BusFragment;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.config.Url;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.driver.ui.view.DriverFragment;
import com.cymeto.line.LineFragment;
import com.cymeto.login.AccountActivity;
import com.cymeto.login.LoginActivity;
import com.cymeto.main.HomeFragment;
import com.cymeto.setting.SettingFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.BaseViewModel;
import com.turam.base.http.HttpCallBack;
import com.turam.base.http.HttpEngine;
import com.turam.base.http.ReLogin;
import com.turam.base.utils.SPUtils;

import cn.jpush.im.android.api.JMessageClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** The main screen as the router opens it after login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The tests' expected values come from this answer: token tok shows up as the access_token
     * query parameter, user_id 42 appears in the line page URL, jg_user_name u1 becomes the
     * signed-in IM user, and is_manager 1 gives the manager label.
     */
    static final String LOGIN = "{\"access_token\":\"tok\",\"expires_in\":3600,\"driver_id\":7,\"jg_user_name\":\"u1\","
            + "\"basic_info\":{\"user_id\":42,\"real_name\":\"张三\",\"is_manager\":1}}";
    /**
     * Toast expected after a first back press that does not exit.
     */
    static final String TOAST = "再按一次返回键退出程序";
    final Context app = ApplicationProvider.getApplicationContext();
    /**
     * Controllers in the order they were opened; close walks them after each test.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    ActivityController<MainActivity> main;

    @After
    public void close() {
        // Each activity is paused, stopped and destroyed, and then the looper is idled so that
        // work posted during teardown runs before the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        Pages.idle();
    }

    /** The login page answers native_getLogin; login closes and the screen the router starts opens. */
    MainActivity login(String answer) throws Exception {
        Pages.stubServer();
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The answer arrives as the data of native_getLogin; the intent the login screen starts is
        // then collected by polling Pages.started.
        Pages.call(lc.get().findViewById(R.id.ds_webview), "native_getLogin", answer);
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        Pages.await(() -> (next[0] = Pages.started()) != null);
        // The login screen is destroyed here rather than added to opened, so close never destroys
        // it a second time.
        lc.pause().stop().destroy();
        main = open(MainActivity.class, next[0]);
        // the user from the database and the update offer (server version 2) arrive later
        Pages.await(() -> !text(main.get(), R.id.user_name_tv).isEmpty() && ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.findViewById(R.id.download_content_tv) != null));
        return main.get();
    }

    <T extends FragmentActivity> ActivityController<T> open(Class<T> c, Intent intent) {
        // Resolving the intent through the package manager makes a router change that opens a
        // different screen fail here, before the activity is built.
        assertEquals(c.getName(), screen(intent));
        // setup runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
        opened.add(ac);
        Pages.idle();
        return ac;
    }

    /** Opens a web screen the way the app's router does; returns its page. */
    @SuppressWarnings("unchecked")
    BridgeWebView route(String path) throws Exception {
        Bundle b = new Bundle();
        b.putString("WEBVIEW_URL", "http://203.0.113.20:7006/#/page");
        // intentByRouter starts the screen for the path with the bundle as extras; Pages.started
        // returns that intent.
        new BaseViewModel().intentByRouter(path, b);
        Intent next = Pages.started();
        // The class is only known from the resolved intent at runtime, hence the unchecked cast;
        // the page is the ds_webview_main view of that screen.
        return open((Class<FragmentActivity>) Class.forName(screen(next)), next).get().findViewById(R.id.ds_webview_main);
    }

    String screen(Intent intent) {
        // resolveActivity returns null when no activity matches, so an unroutable intent ends in
        // an exception and fails the test.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static BridgeWebView web(FragmentActivity a, Class<? extends Fragment> c) {
        // Returns the page of the first fragment of the given type, or null when the activity
        // holds none.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.requireView().findViewById(R.id.ds_webview_main);
        return null;
    }

    static String url(BridgeWebView w) {
        // Null while the page has never loaded a URL; that is how the lazily loaded tabs are
        // checked.
        return shadowOf(w).getLastLoadedUrl();
    }

    static String finished(BridgeWebView w) {
        // Reporting 100 percent progress is what triggers the page's finished handling;
        // String.valueOf turns a missing script into "null" so the callers' contains and
        // startsWith checks never throw.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        return String.valueOf(shadowOf(w).getLastEvaluatedJavascript());
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv)).getText().toString();
    }

    static void confirm() {
        // Idling after the click lets the work the confirm button posts run before the assertions.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        Pages.idle();
    }

    /** Ends the drawer's slide (nothing draws it here, so its scroll is computed by hand). */
    static void settle(DrawerLayout drawer) {
        // Advancing the clock 500 ms lets the drawer's slide time pass; computeScroll then applies
        // the final position that drawing would normally apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        drawer.computeScroll();
        Pages.idle();
    }

    boolean back(MainActivity m) {
        // Calls onKeyDown directly; the return value tells whether the screen consumed the key.
        return m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    void assertLoggedOut(MainActivity m) {
        // The defaults x and 1 make a missing key fail: only a value cleared to "" or 0 passes.
        assertEquals("", SPUtils.get(app, "TOKEN", "x"));
        assertEquals("", SPUtils.get(app, "JG_USER_NAME", "x"));
        for (String key : new String[]{"USER_ID", "DRIVER_ID", "TOKEN_TIME"}) assertEquals(0, SPUtils.get(app, key, 1));
        // Logout must also start the login screen and finish the main screen.
        assertEquals(LoginActivity.class.getName(), screen(Pages.started()));
        assertTrue(m.isFinishing());
    }

    @Test
    public void tabsShowTheirPagesAndLineAndSettingsLoadWhenFirstShown() throws Exception {
        MainActivity m = login(LOGIN);
        ViewPager pager = m.findViewById(R.id.viewpager);
        // Home and driver load at once with the token appended, while line and settings have no
        // URL until first shown.
        assertEquals(UrlConfig.getUrlHome() + "?access_token=tok", url(web(m, HomeFragment.class)));
        assertEquals(UrlConfig.getUrlDriver() + "?access_token=tok", url(web(m, DriverFragment.class)));
        assertNull(url(web(m, LineFragment.class)));
        assertNull(url(web(m, SettingFragment.class)));
        int[] tabs = {R.id.home_ll, R.id.bus_ll, R.id.line_ll, R.id.driver_ll, R.id.setting_ll};
        // The order 2, 4, 1, 3, 0 visits every tab, and each click moves to a tab different from
        // the one before it.
        for (int i : new int[]{2, 4, 1, 3, 0}) {
            m.findViewById(tabs[i]).performClick();
            Pages.idle();
            assertEquals(i, pager.getCurrentItem());
            // The chosen index is also persisted under CURRENT_FRAGMENT_INDEX.
            assertEquals(i, SPUtils.get(m, "CURRENT_FRAGMENT_INDEX", -1));
            // Exactly the clicked tab is marked selected.
            for (int t = 0; t < 5; t++) assertEquals(t == i, m.findViewById(tabs[t]).isSelected());
        }
        // The line page is the only one that also carries the user_id from the login answer.
        assertEquals(UrlConfig.getUrlLine() + "?access_token=tok&user_id=42", url(web(m, LineFragment.class)));
        assertEquals(UrlConfig.getSetting() + "?access_token=tok", url(web(m, SettingFragment.class)));
    }

    @Test
    public void storedFunctionListGoesToEachFinishedPageAndMenuSaveReloadsHome() throws Exception {
        MainActivity m = login(LOGIN);
        BridgeWebView home = web(m, HomeFragment.class);
        // Before any list has been saved, finishing the home page sends no function list.
        assertFalse(finished(home).contains("js_getFunctionList"));
        assertFalse(home.getSettings().getBlockNetworkImage()); // network images show once home has loaded
        Pages.call(home, "native_saveFunctionList", "[1]");
        // Expected start of the script each page evaluates; the saved list travels as a string
        // argument.
        String sent = "bridgeOnCall(\"js_getFunctionList\",\"[1]\"";
        assertTrue(finished(home).startsWith(sent));
        // Each routed page receives the stored list when its load finishes.
        assertTrue(finished(route("/sketch/BusSketchActivity")).startsWith(sent));
        assertTrue(finished(route("/simple/SimpleFunctionActivity")).startsWith(sent));
        BridgeWebView menu = route("/menu/MenuActivity");
        assertTrue(finished(menu).startsWith(sent));
        // Blanking home first means the URL check below proves that saving from the menu reloaded
        // home.
        home.loadUrl("about:blank");
        Pages.call(menu, "native_saveFunctionList", "[2]");
        assertEquals(UrlConfig.getUrlHome() + "?access_token=tok", url(home));
        // After the reload, finishing home sends the newly saved list [2].
        assertTrue(finished(home).contains("\"[2]\""));
    }

    @Test
    public void sidebarOpensFromThePagesShowsTheUserAndOpensTheAccount() throws Exception {
        MainActivity m = login(LOGIN);
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        assertEquals("张三", text(m, R.id.user_name_tv));
        assertEquals("管理员", text(m, R.id.user_identity_tv));
        // BusFragment is not among the main screen's pages here, so one is added to check that its
        // sidebar call works too.
        m.getSupportFragmentManager().beginTransaction().add(new BusFragment(), "bus").commitNow();
        for (Class<? extends Fragment> page : List.of(HomeFragment.class, LineFragment.class, SettingFragment.class, BusFragment.class)) {
            // Closing and settling first makes each open come from that page's own
            // native_callSidebar call.
            drawer.closeDrawers();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Pages.call(web(m, page), "native_callSidebar", "");
            settle(drawer);
            assertTrue(page.getName(), drawer.isDrawerOpen(GravityCompat.START));
        }
        // All four views start the account screen; only the header's intent is opened, to check
        // that the account page gets the user info.
        for (int id : new int[]{R.id.user_name_tv, R.id.user_identity_tv, R.id.account_info, R.id.user_header}) {
            m.findViewById(id).performClick();
            Intent next = Pages.started();
            assertEquals(AccountActivity.class.getName(), screen(next));
            if (id != R.id.user_header) continue;
            BridgeWebView account = open(AccountActivity.class, next).get().findViewById(R.id.ds_webview);
            Pages.call(account, "native_getUserInfo", "");
            // The answer comes from background work, so the test polls until a script has been
            // evaluated.
            Pages.await(() -> shadowOf(account).getLastEvaluatedJavascript() != null);
            assertTrue(Pages.answer(account, null).contains("\"real_name\":\"张三\""));
        }
    }

    @Test
    public void drawerLogoutAsksThenClearsTheLoginAndTheDatabaseMark() throws Exception {
        MainActivity m = login(LOGIN);
        m.findViewById(R.id.logout_tv).performClick();
        assertEquals("您确定要退出登录吗？", dialogText());
        confirm();
        assertLoggedOut(m);
        // The database's login mark is cleared in the background, so the test polls for it.
        Pages.await(() -> !loggedIn());
        assertFalse(loggedIn());
    }

    boolean loggedIn() {
        UserDao dao = DBCore.getInstance(app).getUserDao();
        try {
            // The query runs on a separate thread, off the main thread, and get blocks until it
            // returns.
            return Executors.newSingleThreadExecutor().submit(() -> dao.findLoginUser() != null).get();
        } catch (Exception e) {
            // Checked failures are rethrown as an AssertionError so that callers inside lambdas
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsLogoutAsksOnlyForNativeLayout() throws Exception {
        // native_layout asks before logging out; cancellation_signOut logs out at once without a
        // dialog.
        for (String handler : new String[]{"native_layout", "cancellation_signOut"}) {
            // Each pass logs in again, because the previous pass ended logged out.
            MainActivity m = login(LOGIN);
            m.findViewById(R.id.setting_ll).performClick();
            Pages.idle();
            // Kept so the cancellation_signOut pass can show that no new dialog appeared.
            Dialog before = ShadowDialog.getLatestDialog();
            Pages.call(web(m, SettingFragment.class), handler, "");
            if (handler.equals("native_layout")) {
                // The token is still stored while the question is shown, so nothing is cleared
                // before the user confirms.
                assertEquals("tok", SPUtils.get(app, "TOKEN", ""));
                assertEquals("您确定要退出登录吗？", dialogText());
                confirm();
            } else {
                assertSame(before, ShadowDialog.getLatestDialog());
            }
            assertLoggedOut(m);
        }
    }

    @Test
    public void pageTokenErrorAsksOnceThenOpensLogin() throws Exception {
        MainActivity m = login(LOGIN);
        Pages.call(route("/simple/SimpleFunctionActivity"), "native_calltokenerr", "");
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其他设备登录。如不是本人请修改密码", dialogText());
        // A ReLogin event posted while the token-error dialog is up must neither show a second
        // dialog nor start the login screen.
        EventBus.getDefault().post(new ReLogin());
        Pages.idle();
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertNull(Pages.started());
        confirm();
        assertLoggedOut(m);
    }

    @Test
    public void reLoginInTheBackgroundWaitsForTheNextResume() throws Exception {
        login(LOGIN);
        // The message stored under this key is what the screen shows once it resumes.
        SPUtils.put(app, "PINGYANG_ERROR_LOGIN_INFO", "账号已停用");
        Dialog before = ShadowDialog.getLatestDialog();
        main.pause().stop();
        // Stopping the only screen sets the application's isBack flag, which marks the app as in
        // the background.
        assertTrue(DispatchApplication.isBack);
        EventBus.getDefault().post(new ReLogin());
        Pages.idle();
        // While the app is in the background, the event shows no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        main.start().resume();
        Pages.idle();
        // The deferred dialog appears on resume with the stored message.
        assertEquals("账号已停用", dialogText());
    }

    @Test
    public void httpUnauthorizedOpensLoginAtOnce() throws Exception {
        MainActivity m = login(LOGIN);
        String[] code = new String[1];
        // The request carries an empty access_token, and the server answers it with 401; fail
        // receives that code as a string.
        HttpEngine.getInstance().request(1, Url.getInstance().API_ERPWEB_NOTICE_LIST + "?type=1&access_token=", null,
                new HttpCallBack<String>() {
                    public void success(String s) {
                    }

                    public void fail(String c, String msg) {
                        code[0] = c;
                    }
                });
        Pages.await(() -> code[0] != null);
        assertEquals("401", code[0]);
        // A 401 logs out immediately, without a confirmation dialog.
        assertLoggedOut(m);
    }

    @Test
    public void chatTabListsTheSignedInUsersConversations() throws Exception {
        MainActivity m = login(LOGIN);
        // Login signed into the IM client with jg_user_name from the answer.
        assertEquals("u1", JMessageClient.getMyUserName());
        ListView list = m.findViewById(R.id.chat_list_lv);
        // The server's data holds two conversations for u1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("u1-调度中心", list.getAdapter().getItem(0));
    }

    @Test
    public void withoutAnImUserNoSignInAndAPlainUserRole() throws Exception {
        // Signs out first so that no IM user is left over from an earlier test.
        JMessageClient.logout();
        // Drops jg_user_name and sets is_manager to 0.
        MainActivity m = login(LOGIN.replace("\"jg_user_name\":\"u1\",", "").replace("\"is_manager\":1", "\"is_manager\":0"));
        assertNull(JMessageClient.getMyUserName());
        assertEquals(0, ((ListView) m.findViewById(R.id.chat_list_lv)).getAdapter().getCount());
        assertEquals("普通用户", text(m, R.id.user_identity_tv));
    }

    @Test
    public void backOnTheDriverTabGoesBackInItsPageWhileItCan() throws Exception {
        MainActivity m = login(LOGIN);
        m.findViewById(R.id.driver_ll).performClick();
        BridgeWebView driver = web(m, DriverFragment.class);
        // Two history entries let the page go back exactly once.
        shadowOf(driver).pushEntryToHistory(url(driver));
        shadowOf(driver).pushEntryToHistory(url(driver) + "/detail");
        ShadowToast.reset();
        // The first back press goes back inside the page and shows no toast.
        assertTrue(back(m));
        assertEquals(1, shadowOf(driver).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With no history left, the second press does not go back again and shows the exit toast
        // instead.
        assertTrue(back(m));
        assertEquals(1, shadowOf(driver).getGoBackInvocations());
        assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("removal")
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainActivity m = login(LOGIN);
        String exit = null;
        System.setSecurityManager(new SecurityManager() { // turns System.exit into an exception
            public void checkPermission(java.security.Permission p) {
                if (p.getName().startsWith("exitVM")) throw new SecurityException(p.getName());
            }
        });
        try {
            assertTrue(back(m));
            assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
            m.currentBackPressedTime -= 2100; // the second press comes too late: asks again
            ShadowToast.reset();
            // Resetting the toasts makes the next check see only the toast from this press.
            assertTrue(back(m));
            assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
            assertFalse(m.isFinishing());
            // A third press within two seconds calls System.exit(0), which the security manager
            // turns into a SecurityException with the message exitVM.0.
            back(m);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The security manager is removed even on failure, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        assertEquals("exitVM.0", exit);
        assertTrue(m.isFinishing());
    }

    @Test
    public void easemobClickOpensMainInANewTaskAndVivoTakesItsCalls() throws Exception {
        // The first push click broadcast must start the main screen with FLAG_ACTIVITY_NEW_TASK.
        app.sendBroadcast(new Intent("stub.push.easemob.CLICK").putExtra("title", "t"));
        Pages.idle();
        Intent next = Pages.started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        app.sendBroadcast(new Intent("stub.push.vivo.REG_ID").putExtra("reg_id", "r1"));
        app.sendBroadcast(new Intent("stub.push.vivo.CLICK").putExtra("title", "t"));
        Pages.idle();
        // The registration and click broadcasts of the second push channel start no screen.
        assertNull(Pages.started());
    }
}

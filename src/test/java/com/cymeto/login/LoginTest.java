/*
 * Drives the login screen, and the screens it leads to, through their web-view bridge handlers
 * under Robolectric. Each test checks what a handler stores, returns, toasts or starts. Every test
 * begins from a freshly launched LoginActivity, whose R.id.ds_webview is kept in page. Pages.call
 * sends a handler name and its data to a web view and gives back the handler's answer.
 * Pages.started hands over the next Intent the app started, or null, so the tests follow
 * navigation without running the started screens until Pages.open is called.
 */
package com.cymeto.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.setting.SettingFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.utils.SPUtils;
import com.turam.base.widget.OnClickHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    private LoginActivity login;
    private BridgeWebView page;

    @Before
    public void openLauncher() throws Exception {
        Pages.stubServer();
        // Opens whatever activity the package's launcher Intent resolves to; StartTest checks that
        // this is LoginActivity.
        login = Pages.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        page = login.findViewById(R.id.ds_webview);
    }

    /**
     * Builds a login answer in which every value comes from id. For id 5 and user "zhang" it gives
     * access_token "t5", driver_id 5, jg_user_name "u5", user_id 105 and real_name "Rzhang", which
     * the first test checks one by one.
     */
    private static String answer(int id, String user) {
        return "{\"status\":true,\"access_token\":\"t" + id + "\",\"token_type\":\"bearer\",\"expires_in\":7200,"
                + "\"driver_id\":" + id + ",\"is_driver\":1,\"jg_user_name\":\"u" + id + "\",\"basic_info\":{\"user_id\":"
                + (100 + id) + ",\"user_name\":\"" + user + "\",\"real_name\":\"R" + user + "\",\"is_manager\":1}}";
    }

    /**
     * Sends data to the handler on this screen's web view, then waits until an Intent has been
     * started and returns it. The one-element array carries the Intent out of the lambda, which
     * may only read effectively final locals.
     */
    private Intent loginAs(LoginActivity screen, String handler, String data) throws Exception {
        Pages.call(screen.findViewById(R.id.ds_webview), handler, data);
        Intent[] next = new Intent[1];
        Pages.await(() -> (next[0] = Pages.started()) != null);
        return next[0];
    }

    /**
     * Callers pass a default of the type they expect back, "" or 0, and cast the result where
     * needed.
     */
    private Object sp(String key, Object def) {
        return SPUtils.get(app, key, def);
    }

    @Test
    public void logInStoresTheUserAndOpensMain() throws Exception {
        String data = answer(5, "zhang");
        Intent next = loginAs(login, "native_getLogin", data);
        assertEquals("t5", sp("TOKEN", ""));
        // TOKEN_TIME holds the expiry in epoch seconds, so subtracting the current seconds should
        // leave expires_in, 7200, give or take 60 seconds for the time the login takes.
        assertEquals(7200, (int) sp("TOKEN_TIME", 0) - System.currentTimeMillis() / 1000, 60);
        assertEquals(105, sp("USER_ID", 0));
        assertEquals(5, sp("DRIVER_ID", 0));
        assertEquals("u5", sp("JG_USER_NAME", ""));
        // The whole answer is stored with exactly the text it was sent with.
        assertEquals(data, sp("PING_YANG_USER_INFO", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Rzhang"));
        assertEquals("com.cymeto.dispatch.MainActivity", app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(login.isFinishing());

        // A second login through the route URI checks native_saveUserInfo: afterwards the
        // database's logged-in user is li with driver 6, no longer zhang.
        LoginActivity again = Pages.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route/login/LoginActivity")));
        loginAs(again, "native_saveUserInfo", answer(6, "li"));
        // findLoginUser runs on a pool thread through supplyAsync, and get() waits for its result.
        UserInfo user = CompletableFuture.supplyAsync(() -> DBCore.getInstance(app).getUserDao().findLoginUser()).get();
        assertEquals("li", user.getUser_name());
        assertEquals(6, (int) user.driver_id);
    }

    /**
     * remember decides whether native_getPassword adds the account to the remembered list.
     */
    private static String account(String name, boolean remember) {
        return "{\"user_name\":\"" + name + "\",\"password\":\"p\",\"server\":\"s1\",\"remember\":" + remember + "}";
    }

    @Test
    public void remembersAtMostThreeDistinctAccounts() throws Exception {
        // With nothing remembered, the list handler answers an empty string, not "[]".
        assertEquals("", Pages.call(page, "native_getLoginList", ""));
        // Newest first, a repeat moves to the front instead of being added twice, and at most
        // three are kept: a, [b,a], [c,b,a], [a,c,b], then [d,a,c] once b drops off.
        for (String name : new String[]{"a", "b", "c", "a", "d"}) {
            Pages.call(page, "native_getPassword", account(name, true));
        }
        // Not remembered, so the list stays [d,a,c].
        Pages.call(page, "native_getPassword", account("e", false));
        assertEquals("[d,a,c]", names(Pages.call(page, "native_getLoginList", "")));
        // native_removePassword answers with the accounts that remain.
        assertEquals("[d,c]", names(Pages.call(page, "native_removePassword", account("a", false))));
    }

    private static String names(String json) {
        // Replaces each account object with its one-character user name, so
        // [{"user_name":"d","password":"p",...},{"user_name":"a",...}] becomes [d,a]. \w takes a
        // single character and [^}]* stops at the first closing brace, which fits the flat
        // one-letter accounts built above.
        return json.replaceAll("\\{\"user_name\":\"(\\w)\"[^}]*}", "$1");
    }

    @Test
    public void serverDeviceAndAppValues() throws Exception {
        // With no server saved, native_getServer answers with the data it was sent, here "page".
        assertEquals("page", Pages.call(page, "native_getServer", "page"));
        Pages.call(page, "native_saveServer", "http://s2");
        assertEquals("http://s2", Pages.call(page, "native_getServer", "page"));
        JSONObject device = new JSONObject(Pages.call(page, "native_GetDeviceTypeName", ""));
        assertEquals(Build.MANUFACTURER + Build.BRAND + Build.MODEL + Build.VERSION.RELEASE, device.getString("manufacturer")
                + device.getString("brand") + device.getString("model") + device.getString("system_version"));
        // The phone value set here is read back below from another activity's web view, which
        // shows that it outlives the login screen.
        Pages.call(page, "native_SetInfoToAPP", "{\"key\":\"phone\",\"value\":\"138\"}");
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", "http://203.0.113.20/x");
        Activity web = Pages.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route/simple/SimpleFunctionActivity"))
                .putExtra("bundle", bundle));
        assertEquals("138", Pages.call(web.findViewById(R.id.ds_webview_main), "native_GetAPPInfo", "phone"));
    }

    @Test
    public void agreementOpensFromLoginAndSettings() throws Exception {
        // From the login page, native_pushNextVCOfParameter with empty JSON starts a screen that
        // loads UrlConfig.getUrlUseXyTest().
        Pages.call(page, "native_pushNextVCOfParameter", "{}");
        assertEquals(UrlConfig.getUrlUseXyTest(), Pages.loadedUrl(Pages.open(Pages.started()), R.id.ds_webview_main));

        // The loop that follows drains the Intents started while main opened, so the Intent read
        // at the end comes from the settings tap.
        FragmentActivity main = Pages.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route/main/MainActivity")));
        while (Pages.started() != null) ;
        OnClickHelper.isFastClick(); // the settings page drops taps inside OnClickHelper's window: start after it
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // From settings, the test checks the started Intent's WEBVIEW_URL extra rather than
        // opening the screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) Pages.call(f.requireView().findViewById(R.id.ds_webview_main), "native_pushNextVCOfParameter", "{}");
        }
        assertEquals(UrlConfig.getUrlUseXyTest(), Pages.started().getBundleExtra("bundle").getString("WEBVIEW_URL"));
    }

    @Test
    public void backGoesBackInThePageThenAsksTwiceToExit() {
        shadowOf(page).setCanGoBack(true);
        // Keys other than back are left unhandled and give false.
        assertFalse(login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // With page history, back goes back inside the page, answers true and shows no toast.
        assertTrue(back());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        shadowOf(page).setCanGoBack(false);
        // Without history, the first press only warns with a toast.
        back();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        // Moves the recorded press 2100 ms into the past, so the next press falls outside the
        // double-press window: it warns again (the second toast) instead of exiting.
        login.currentBackPressedTime -= 2100;
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        // checkPermission allows everything, so installing this manager and the rest of the test
        // go on. checkExit turns System.exit into a SecurityException carrying the status, which
        // keeps the JVM alive and lets the test see exit 0.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Pressed right after the last warning, so inside the window: the activity finishes
            // and calls System.exit(0).
            back();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed again so later tests run with no security manager.
            System.setSecurityManager(null);
        }
        assertTrue(login.isFinishing());
    }

    private boolean back() {
        return login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void accountPageShowsAndSavesTheUser() throws Exception {
        Activity main = Pages.open(loginAs(login, "native_getLogin", answer(7, "wang")));
        android.widget.TextView name = main.findViewById(R.id.user_name_tv);
        // The name field shows real_name, "Rwang", once the main screen has loaded the user; the
        // loop that follows drains what opening main started.
        Pages.await(() -> "Rwang".equals(name.getText().toString()));
        while (Pages.started() != null) ;
        // The account_info tap starts an Intent whose bundle carries the URL the account screen
        // loads.
        main.findViewById(R.id.account_info).performClick();
        Intent intent = Pages.started();
        Activity account = Pages.open(intent);
        assertEquals(intent.getBundleExtra("bundle").getString("WEBVIEW_URL"), Pages.loadedUrl(account, R.id.ds_webview));
        BridgeWebView view = account.findViewById(R.id.ds_webview);
        WebResourceRequest icon = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
        // A 404 for a request that is not the main frame, such as an icon, must leave the page
        // visible.
        shadowOf(view).getWebViewClient().onReceivedHttpError(view, icon, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("wang", new JSONObject(user(view)).getString("user_name"));
        // Saving only real_name merges into the stored user: real_name becomes W2 while user_name
        // stays wang.
        Pages.call(view, "native_saveUserInfo", "{\"real_name\":\"W2\"}");
        Pages.await(() -> user(view).contains("W2"));
        JSONObject saved = new JSONObject(user(view));
        assertEquals("W2" + "wang", saved.getString("real_name") + saved.getString("user_name"));

        // native_goBack goes back in the page while it has history, and finishes the screen once
        // it has none.
        shadowOf(view).setCanGoBack(true);
        Pages.call(view, "native_goBack", "");
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(account.isFinishing());
        shadowOf(view).setCanGoBack(false);
        Pages.call(view, "native_goBack", "");
        assertTrue(account.isFinishing());
        // A fresh screen is opened from the same Intent because account is already finishing.
        Activity other = Pages.open(intent);
        Pages.call(other.findViewById(R.id.ds_webview), "native_changePasswordAfter", "");
        assertTrue(other.isFinishing());
    }

    private static String user(BridgeWebView view) {
        // Asks native_getUserInfo for the saved user and returns the JSON that Pages.answer reads
        // back. The empty evaluateJavascript first resets the last evaluated script, so the wait
        // only ends on the new one. Checked exceptions are rethrown unchecked so this helper fits
        // inside the Pages.await lambda of accountPageShowsAndSavesTheUser.
        try {
            view.evaluateJavascript("", null);
            Pages.call(view, "native_getUserInfo", "");
            Pages.await(() -> !"".equals(shadowOf(view).getLastEvaluatedJavascript()));
            return Pages.answer(view, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

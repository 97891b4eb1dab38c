/*
 * Robolectric tests of the services the web screen offers its page: values read and stored, token
 * errors, the picture chooser, live-video channels, load and SSL error dialogs, network return and
 * the back key. route starts a screen through BaseViewModel.intentByRouter, opens the started
 * intent with Pages and records it in opened. main also records MainActivity's fragments so their
 * tab web views can be found by tab. leave unregisters anything recorded from EventBus and removes
 * the directories the chooser made under /sdcard. errors and pageCall read back the dialogs shown
 * and the last script sent to a page.
 */
package com.cymeto.data_lib.widget.funcation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.data_lib.R;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.widget.dialog.SelectPictureDialog;
import com.cymeto.dispatch.MainActivity;
import com.cymeto.line.LineFragment;
import com.cymeto.main.HomeFragment;
import com.cymeto.setting.SettingFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.turam.base.BaseViewModel;
import com.turam.base.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The web screen's page services, opened as the router opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    private static final String URL = "http://203.0.113.9/h5/page";
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Holds activities and fragments so leave can unregister whichever of them registered on the
     * default EventBus; otherwise they would stay registered into the next test.
     */
    private final List<Object> opened = new ArrayList<>();
    /**
     * This is the chooser callback's last answer. choose sets it to null just before the click, so
     * a test sees only that pick's result, and an empty array means the page got no file.
     */
    private Uri[] got;

    private static final File SDCARD = new File("/sdcard");
    /**
     * Read once when the class loads, before any test makes /sdcard. leave deletes /sdcard only
     * when it did not exist then, and File.delete leaves a non-empty directory in place.
     */
    private static final boolean HAD_SDCARD = SDCARD.exists();

    @After
    public void leave() {
        for (Object o : opened) if (EventBus.getDefault().isRegistered(o)) EventBus.getDefault().unregister(o);
        // the chooser makes the fixed /sdcard/testImage directory when storage is mounted
        new File(SDCARD, "testImage").delete();
        if (!HAD_SDCARD) SDCARD.delete();
    }

    private <T extends Activity> T route(String path, String url) throws Exception {
        Bundle b = new Bundle();
        b.putString("WEBVIEW_URL", url);
        return route(path, b);
    }

    private <T extends Activity> T route(String path, Bundle b) throws Exception {
        // The router starts the screen's intent, and Pages.started hands it back to be opened.
        new BaseViewModel().intentByRouter(path, b);
        T a = Pages.open(Pages.started());
        opened.add(a);
        return a;
    }

    private MainActivity main() throws Exception {
        Pages.stubServer();
        MainActivity m = route("/main/MainActivity", (Bundle) null);
        // The fragments host the tab web views and may register on EventBus, so they are recorded
        // for leave as well.
        opened.addAll(m.getSupportFragmentManager().getFragments());
        return m;
    }

    private static BridgeWebView web(Activity a) {
        return a.findViewById(R.id.ds_webview_main);
    }

    /**
     * Answers the web view of the first fragment of class c, or null if there is none. requireView
     * throws if that fragment has no view yet.
     */
    private static BridgeWebView tab(FragmentActivity a, Class<?> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.requireView().findViewById(R.id.ds_webview_main);
        return null;
    }

    /**
     * Collects every AlertDialog shown so far whose message is 页面加载失败. ProgressDialog is excluded
     * since it extends AlertDialog, and the list keeps earlier dialogs, so get(1) is the second
     * one shown.
     */
    private static List<AlertDialog> errors() {
        List<AlertDialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog a && !(d instanceof ProgressDialog)
                    && "页面加载失败".equals(String.valueOf(shadowOf(a).getMessage()))) l.add(a);
        return l;
    }

    private static String pageCall(Activity a) {
        // A bridge call to the page shows up here as a "bridgeOnCall(...)" script.
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    @Test
    public void pageValues() throws Exception {
        SPUtils.put(app, "PING_YANG_USER_INFO", "{\"access_token\":\"t1\",\"driver_id\":5}");
        SPUtils.put(app, "H5_CAR_INFO", "{\"car\":\"A1\"}");
        BridgeWebView v = web(route("/simple/SimpleFunctionActivity", URL));
        // The stored user and car strings come back unchanged, whatever argument the page passes.
        assertEquals("{\"access_token\":\"t1\",\"driver_id\":5}", Pages.call(v, "native_getUserInfo", "{}"));
        assertEquals("{\"car\":\"A1\"}", Pages.call(v, "native_GetCarInfo", ""));
        assertEquals("1.0", Pages.call(v, "app_version", ""));
        // A value stored under a key by native_SetInfoToAPP is read back by native_GetAPPInfo with
        // that key.
        Pages.call(v, "native_SetInfoToAPP", "{\"key\":\"phone\",\"value\":\"139\"}");
        assertEquals("139", Pages.call(v, "native_GetAPPInfo", "phone"));
        Pages.call(v, "notificationOfDataChanges", "{\"n\":1}");
        // The page's JSON is passed back as the updateTheCache call, escaped into a string
        // argument.
        assertTrue(shadowOf(v).getLastEvaluatedJavascript().startsWith("bridgeOnCall(\"updateTheCache\",\"{\\\"n\\\":1}\","));
    }

    @Test
    public void tokenEndsAndCommonUseEdited() throws Exception {
        MainActivity m = main();
        BridgeWebView v = web(route("/simple/SimpleFunctionActivity", URL));
        // Setting "{}" first makes the clearing visible: "" means cleared, while the default "x"
        // would mean the key is missing.
        SPUtils.put(app, "PING_YANG_LOGIN_INFO", "{}");
        Pages.call(v, "native_calltokenerr", "");
        assertEquals("", SPUtils.get(app, "PING_YANG_LOGIN_INFO", "x"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("您的账号在其他设备登录。如不是本人请修改密码",
                ((TextView) d.findViewById(R.id.dialog_content_tv)).getText().toString());

        Pages.call(v, "native_editCommonUseComplete", "");
        // Only the LineFragment tab's web view is reloaded, and just once.
        assertEquals(1, shadowOf(tab(m, LineFragment.class)).getReloadInvocations());

        // Token expiry is handled the same way from the web screen and from the home and line
        // tabs: the login info is cleared and the login route is started.
        for (BridgeWebView page : new BridgeWebView[]{v, tab(m, HomeFragment.class), tab(m, LineFragment.class)}) {
            SPUtils.put(app, "PING_YANG_LOGIN_INFO", "{}");
            Pages.call(page, "native_calltokenoverdue", "");
            assertEquals("", SPUtils.get(app, "PING_YANG_LOGIN_INFO", "x"));
            assertEquals("dispatch://route/login/LoginActivity", Pages.started().getDataString());
        }
    }

    private void choose(Activity a, int button) {
        // The chooser's camera path needs mounted external storage, which is also why leave
        // removes /sdcard/testImage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), uris -> got = uris, null);
        got = null;
        ((SelectPictureDialog) ShadowDialog.getLatestDialog()).findViewById(button).performClick();
        Pages.idle();
    }

    @Test
    public void choosingAPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A ResolveInfo gives ACTION_IMAGE_CAPTURE an activity to resolve to, so the camera choice
        // starts it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity a = route("/simple/SimpleFunctionActivity", URL);

        choose(a, R.id.take_picture_tv);
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With null result data, the page still gets the output URI that was handed to the camera.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, got);
        assertNotNull(output);
        choose(a, R.id.take_picture_tv); // a camera that answers with an empty intent
        shot = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, got);

        choose(a, R.id.select_picture_tv);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, got);

        // Cancel answers the page with an empty array and starts nothing.
        choose(a, R.id.picture_cancel_tv);
        assertArrayEquals(new Uri[0], got);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void withoutCameraPermissionItIsAskedAndThePageGetsNoFile() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity a = route("/simple/SimpleFunctionActivity", URL + "/overtime");
        // A URL ending in /overtime asks for the camera as soon as the screen opens, while the
        // plain URL does not.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a = route("/simple/SimpleFunctionActivity", URL);
        assertNull(shadowOf(a).getLastRequestedPermission());
        choose(a, R.id.take_picture_tv);
        // The camera choice without permission requests it with code 161 and answers the page with
        // an empty array. The only intent it starts is the permission request.
        assertEquals(161, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new Uri[0], got);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void liveVideo() throws Exception {
        // The loaded URL is this string with the channel number appended: "1" on opening and "3"
        // after the third row is tapped.
        String url = String.format(UrlConfig.getUrlVideo(), "T9");
        Bundle b = new Bundle();
        b.putString("WEBVIEW_URL", url);
        b.putString("carNo", "粤A123");
        b.putBoolean("isShowHeader", true);
        SimpleFunctionActivity a = route("/simple/SimpleFunctionActivity", b);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_rl).getVisibility());
        assertEquals(Color.BLACK, a.getWindow().getStatusBarColor());
        assertEquals("粤A123", ((TextView) a.findViewById(R.id.header_content)).getText().toString());
        assertEquals(url + "1", Pages.loadedUrl(a, R.id.ds_webview_main));

        a.findViewById(R.id.chang_channel_id).performClick();
        assertTrue(a.popupWindow.isShowing());
        RecyclerView rv = a.popupWindow.getContentView().findViewById(R.id.channel_rv);
        // Measuring and laying out the list creates the view holders, so
        // findViewHolderForAdapterPosition can return them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 300, rv.getMeasuredHeight());
        // The popup lists 8 channels, named 通道1 onward.
        assertEquals(8, rv.getAdapter().getItemCount());
        View third = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("通道3", ((TextView) third.findViewById(R.id.channel_name_tv)).getText().toString());
        third.performClick();
        assertEquals(url + "3", Pages.loadedUrl(a, R.id.ds_webview_main));
        assertFalse(a.popupWindow.isShowing());

        // The header's back button finishes the screen.
        a.findViewById(R.id.header_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadErrorsAskOnceThenReloadTabsOrClose() throws Exception {
        MainActivity m = main();
        Activity a = route("/simple/SimpleFunctionActivity", URL);
        WebViewClient c = shadowOf(web(a)).getWebViewClient();
        c.onReceivedError(web(a), -2, "down", URL);
        // A second load error while the first dialog is up does not add another dialog.
        c.onReceivedError(web(a), -2, "down", URL);
        assertEquals(1, errors().size());

        // The positive button reloads each of the three tab pages in MainActivity once.
        errors().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.idle();
        assertEquals(1, shadowOf(tab(m, HomeFragment.class)).getReloadInvocations());
        assertEquals(1, shadowOf(tab(m, SettingFragment.class)).getReloadInvocations());
        assertEquals(1, shadowOf(tab(m, LineFragment.class)).getReloadInvocations());
        // the tab pages have not finished 3 s later: home, the tab in front, tells so
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, errors().size());
        // reloaded again, home finishes: the hidden tabs' checks tell nothing
        errors().get(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.idle();
        // A progress of 100 on home counts as finished, so the next 3-second check adds no dialog.
        shadowOf(tab(m, HomeFragment.class)).getWebChromeClient().onProgressChanged(tab(m, HomeFragment.class), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, errors().size());
        // The negative button finishes only the web screen, not MainActivity.
        errors().get(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Pages.idle();
        assertTrue(a.isFinishing());
        assertFalse(m.isFinishing());
    }

    @Test
    public void sslErrorIsToldOnce() throws Exception {
        Activity a = route("/simple/SimpleFunctionActivity", URL);
        WebViewClient c = shadowOf(web(a)).getWebViewClient();
        c.onReceivedSslError(web(a), ReflectionHelpers.callConstructor(SslErrorHandler.class),
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), URL));
        // The SSL error followed by a load error ends up as a single 页面加载失败 dialog.
        c.onReceivedError(web(a), -2, "down", URL);
        assertEquals(1, errors().size());
    }

    @Test
    public void networkBackReloadsTheUnloadedPage() throws Exception {
        Activity a = route("/simple/SimpleFunctionActivity", URL);
        // A connectivity broadcast while a network is active reloads the page once. With no active
        // network, a further broadcast leaves the count at 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pages.idle();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pages.idle();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
    }

    @Test
    public void backKeyCallsThePagesClickBack() throws Exception {
        for (String path : new String[]{"/simple/SimpleFunctionActivity", "/menu/MenuActivity", "/sketch/BusSketchActivity"}) {
            Activity a = route(path, URL);
            // For all three screens, the back key is passed to the page as clickBack and the
            // screen stays open.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(path, pageCall(a).startsWith("bridgeOnCall(\"clickBack\""));
            assertFalse(a.isFinishing());
        }
    }
}

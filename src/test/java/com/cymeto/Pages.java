package com.cymeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.cymeto.stub.StubServer;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test helpers: the stub server behind the proxy setting, a page playing the bridge, the router. */
public final class Pages {
    private static StubServer server;

    private Pages() {
    }

    /** Starts the stub server once and points the JVM's HTTP proxy setting at it. */
    public static void stubServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** The page calls a native handler; returns the answer the page got, or null for none. */
    public static String call(BridgeWebView view, String handler, String data) throws Exception {
        String before = shadowOf(view).getLastEvaluatedJavascript();
        ((BridgeWebView.JsBridge) shadowOf(view).getJavascriptInterface(BridgeWebView.JS_INTERFACE))
                .send(handler, data, "cb");
        idle();
        return answer(view, before);
    }

    /** The answer the page got since {@code before} was its last evaluated script, or null. */
    public static String answer(BridgeWebView view, String before) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        if (js == null || js.equals(before) || !js.startsWith("bridgeOnResponse(")) return null;
        return new JSONArray("[" + js.substring(17, js.length() - 1) + "]").getString(1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work (database, HTTP) has answered, or 10 s pass. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The intent the app started last, or null. */
    public static Intent started() {
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    /** Opens the screen the system would start for this intent (a route or an explicit class). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
    }

    public static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((BridgeWebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }
}

// Stand-in for the JS-bridge library (com.github.lzyzsd.jsbridge), written from the app's callers only.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a small bridge between the page and native handlers.
 * <p>
 * Page → native: the view adds one object under the name {@value #JS_INTERFACE}:
 * <ul>
 * <li>{@code NativeBridge.send(handlerName, data, callbackId)} runs the handler registered under
 * handlerName on the main thread; its answer reaches the page as
 * {@code bridgeOnResponse(callbackId, data)} (nothing is sent when callbackId is empty);</li>
 * <li>{@code NativeBridge.response(callbackId, data)} answers a native callHandler: the stored
 * CallBackFunction runs on the main thread.</li>
 * </ul>
 * Native → page: {@code callHandler(name, data, cb)} evaluates {@code bridgeOnCall(name, data, callbackId)}
 * (callbackId is "" when cb is null). The page defines bridgeOnCall and bridgeOnResponse.
 * All calls go through evaluateJavascript, so under Robolectric a test plays the page with
 * {@code ((BridgeWebView.JsBridge) shadowOf(view).getJavascriptInterface(JS_INTERFACE)).send(...)},
 * idles the main Looper, and reads shadowOf(view).getLastEvaluatedJavascript().
 */
public class BridgeWebView extends WebView {
    public static final String JS_INTERFACE = "NativeBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), JS_INTERFACE);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction function) {
        String id = "";
        if (function != null) {
            id = "native_" + (++nextId);
            callbacks.put(id, function);
        }
        evaluateJavascript("bridgeOnCall(" + JSONObject.quote(name) + "," + JSONObject.quote(data)
                + "," + JSONObject.quote(id) + ")", null);
    }

    /** The object the page calls; its methods may be called on any thread. */
    public class JsBridge {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    return;
                }
                handler.handler(data, answer -> {
                    if (callbackId != null && !callbackId.isEmpty()) {
                        evaluateJavascript("bridgeOnResponse(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(answer) + ")", null);
                    }
                });
            });
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            mainHandler.post(() -> {
                CallBackFunction function = callbacks.remove(callbackId);
                if (function != null) {
                    function.onCallBack(data);
                }
            });
        }
    }
}

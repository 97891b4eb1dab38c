// Stand-in for the JS-bridge library (com.github.lzyzsd.jsbridge), written from the app's callers only.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/** The WebViewClient the screens subclass; WebViewClient's own behaviour is all it needs. */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}

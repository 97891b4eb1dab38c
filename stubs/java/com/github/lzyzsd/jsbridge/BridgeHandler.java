// Stand-in for the JS-bridge library (com.github.lzyzsd.jsbridge), written from the app's callers only.
package com.github.lzyzsd.jsbridge;

/** A native handler the page calls by name; answers through the function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

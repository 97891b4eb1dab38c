// Stand-in for the JS-bridge library (com.github.lzyzsd.jsbridge), written from the app's callers only.
package com.github.lzyzsd.jsbridge;

/** Receives the answer of a bridge call. */
public interface CallBackFunction {
    void onCallBack(String data);
}

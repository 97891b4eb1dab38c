/*
 * Callback for JiM.login: success on result code 0, fail with the nonzero code otherwise.
 */
package com.pingyang.im;

public interface JmCallBack {
    void success(String s);

    void fail(int code, String msg);
}

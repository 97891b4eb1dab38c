/*
 * Wraps JMessageClient.login behind a JmCallBack. Result code 0 calls success with the message;
 * any other code calls fail with that code and message.
 */
package com.pingyang.im;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

/**
 * IM 登录
 */
public class JiM {

    public static void login(String user, String password, JmCallBack callBack) {
        JMessageClient.login(user, password, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                if (code == 0) {
                    callBack.success(msg);
                } else {
                    callBack.fail(code, msg);
                }
            }
        });
    }
}

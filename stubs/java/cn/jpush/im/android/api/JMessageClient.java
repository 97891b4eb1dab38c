// Stand-in for the IM sign-in service (cn.jpush.im.android.api.JMessageClient), written from the app's callers only.
package cn.jpush.im.android.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Signs one user in and out, in memory. login answers later on the main thread (as a real
 * service would): code 0 "Success", or 1 "user name is empty" (then nobody is signed in).
 * The conversations are computed from the signed-in user.
 */
public final class JMessageClient {
    private static volatile String myUserName;

    private JMessageClient() {
    }

    public static void login(String userName, String password, BasicCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = 0;
            String msg = "Success";
            if (TextUtils.isEmpty(userName)) {
                code = 1;
                msg = "user name is empty";
            } else {
                myUserName = userName;
            }
            if (callback != null) {
                callback.gotResult(code, msg);
            }
        });
    }

    public static void logout() {
        myUserName = null;
    }

    /** The signed-in user, or null. */
    public static String getMyUserName() {
        return myUserName;
    }

    /** Conversation titles of the signed-in user; empty when signed out. */
    public static List<String> getConversationList() {
        String user = myUserName;
        if (user == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(user + "-调度中心", user + "-车队群"));
    }
}

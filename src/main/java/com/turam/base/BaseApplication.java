/*
 * Application base that keeps static references to itself, to a main-looper Handler and to the
 * most recently created or resumed activity. The references are set in onCreate and read anywhere
 * through static members.
 */
package com.turam.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class BaseApplication extends Application {
    private static BaseApplication app;
    private static Handler handler;
    /**
     * Updated on create and resume only; nothing resets it on pause, stop or destroy.
     */
    public static Activity activity; // 当前前台的 Activity

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        handler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activity = a; }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) { activity = a; }
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    public static BaseApplication getBaseApplication() {
        return app;
    }

    public static Handler getHandler() {
        // Also creates the handler when called before onCreate has set it.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}

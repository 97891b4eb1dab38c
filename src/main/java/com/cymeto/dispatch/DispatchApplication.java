/*
 * Extends DataApplication with a foreground flag. It counts activities between onActivityStarted
 * and onActivityStopped and updates the static isBack on every change, so any code can tell
 * whether some activity is visible.
 */
package com.cymeto.dispatch;

import android.app.Activity;
import android.os.Bundle;

import com.cymeto.data_lib.DataApplication;

public class DispatchApplication extends DataApplication {

    /** 应用是否在后台：没有已 start 的 Activity */
    public static boolean isBack = true;
    /**
     * Number of activities started but not yet stopped. It begins at 0, so isBack stays true until
     * the first activity starts.
     */
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        isBack = true;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // When one screen opens another, the new one starts before the old one stops. The
                // count goes 1 to 2 to 1 and isBack stays false throughout.
                isBack = startedCount == 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                isBack = startedCount == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

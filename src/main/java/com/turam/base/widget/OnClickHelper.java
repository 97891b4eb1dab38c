/*
 * Debounces clicks with one timestamp shared by all callers: isFastClick returns true when called
 * again within 1000 ms of uptime.
 */
package com.turam.base.widget;

import android.os.SystemClock;

public class OnClickHelper {
    private static final long INTERVAL = 1000;
    private static long lastClickTime = Long.MIN_VALUE / 2; // 保证第一次调用不算快速点击

    // 距上次调用不足 1 秒 → true; 每次调用都记录时间
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return fast;
    }
}

/*
 * Small helpers: a null-or-empty list check and a test of whether a runtime permission may still
 * be requested.
 */
package com.turam.base.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class Utils {
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    // 权限是否还能再申请: 从未申请过, 或系统仍允许解释后再申请
    public static boolean isRequest(Activity activity, String permission) {
        String key = "PERMISSION_ASKED_" + permission;
        // The first call for a permission stores PERMISSION_ASKED_ plus its name as true and
        // returns true. Later calls return the system's rationale flag instead.
        if (!(Boolean) SPUtils.get(activity, key, false)) {
            SPUtils.put(activity, key, true);
            return true;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}

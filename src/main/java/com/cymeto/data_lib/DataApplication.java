/*
 * Keeps the running application in the static mContext once onCreate has run, after the base
 * setup.
 */
package com.cymeto.data_lib;

import android.content.Context;

import com.turam.base.BaseApplication;

public class DataApplication extends BaseApplication {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}

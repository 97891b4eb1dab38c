package com.cymeto.data_lib.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background cache service. Its callers only stop it (on log out).
 */
public class CacheService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Base view model that also observes its owner's lifecycle. It turns ON_CREATE and ON_RESUME into
 * overridable onCreate and onResume hooks and offers intentByRouter to start screens by a route
 * path. dialogVM is the loading-dialog switch that BaseActivity and BaseFragment bind.
 */
package com.turam.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel implements LifecycleEventObserver {
    public MutableLiveData<Boolean> dialogVM = new MutableLiveData<>();

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) onCreate();
        else if (event == Lifecycle.Event.ON_RESUME) onResume();
    }

    protected void onCreate() {
    }

    protected void onResume() {
    }

    public void intentByRouter(String path) {
        intentByRouter(path, null);
    }

    // 路由: dispatch://route + path, 由清单中的 intent-filter 找到页面
    public void intentByRouter(String path, Bundle bundle) {
        Context context = BaseApplication.getBaseApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route" + path)).setPackage(context.getPackageName());
        // Extras are nested under the "bundle" key, so the target reads them with
        // getBundleExtra("bundle").
        if (bundle != null) intent.putExtra("bundle", bundle);
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package com.turam.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseActivity<VM extends BaseViewModel> extends FragmentActivity implements View.OnClickListener {
    protected VM viewModel;
    protected int progress;
    protected boolean isLoadSuccess, isError;
    protected String TAG = getClass().getSimpleName();
    // 页面超时仍未加载完成 → 提示失败
    protected Runnable loadResult = () -> {
        if (!isLoadSuccess) startError();
    };
    private AlertDialog errorDialog;

    protected abstract Integer getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void addListener();

    protected abstract void onViewClick(View view);

    public Boolean useEventBus() {
        return false;
    }

    public boolean isShowDialog() {
        return false;
    }

    public Integer getStatusBarColor() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        viewModel = new ViewModelProvider(this).get(vmClass(getClass()));
        getLifecycle().addObserver(viewModel);
        if (useEventBus()) EventBus.getDefault().register(this);
        if (isShowDialog()) bindDialog(this, this, viewModel.dialogVM);
        initView();
        // 在 initView 之后: 颜色可以取决于页面在 initView 中读到的数据
        Integer color = getStatusBarColor();
        if (color != null) getWindow().setStatusBarColor(color);
        initData();
        addListener();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getHandler().removeCallbacks(loadResult);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public void startError() {
        if (errorDialog != null && errorDialog.isShowing()) return;
        errorDialog = new AlertDialog.Builder(this)
                .setMessage("页面加载失败")
                .setCancelable(false)
                .setPositiveButton("重新加载", (d, w) -> EventBus.getDefault().post(new ErrorReload()))
                .setNegativeButton("返回", (d, w) -> EventBus.getDefault().post(new ErrorFinish()))
                .show();
    }

    public void startAppSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ErrorFinish event) {
        finish();
    }

    // 沿父类向上找第一个泛型参数作为 ViewModel 类型
    @SuppressWarnings("unchecked")
    static <T extends BaseViewModel> Class<T> vmClass(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> a) {
                return (Class<T>) a;
            }
        }
        return (Class<T>) BaseViewModel.class;
    }

    // dialogVM: true 显示加载框, false 关闭
    static void bindDialog(LifecycleOwner owner, Context context, LiveData<Boolean> live) {
        ProgressDialog[] dialog = new ProgressDialog[1];
        live.observe(owner, show -> {
            if (Boolean.TRUE.equals(show)) {
                if (dialog[0] == null) {
                    dialog[0] = new ProgressDialog(context);
                    dialog[0].setMessage("加载中...");
                }
                dialog[0].show();
            } else if (dialog[0] != null) {
                dialog[0].dismiss();
            }
        });
    }
}

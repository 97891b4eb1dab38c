/*
 * Hosts the main screen: a pager of five fragments (home, chat, line, driver, setting) switched by
 * bottom tabs, plus header views for account and logout actions. initData builds the pages and
 * wires observers for the user and for an app-version result. That result opens an update dialog,
 * which leads to a storage-permission check and an APK download. EventBus handlers react to
 * login-state events by clearing the stored session keys. They show a re-login dialog one at a
 * time, deferred while DispatchApplication.isBack is set, and route to the login screen. The back
 * key needs two presses within two seconds to exit.
 */
package com.cymeto.dispatch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import cn.jpush.im.android.api.JMessageClient;

import com.cymeto.data_lib.RemindAdapter;
import com.cymeto.data_lib.bean.AppVersion;
import com.cymeto.data_lib.bean.GetJGIdEvent;
import com.cymeto.data_lib.bean.LoginJgEvent;
import com.cymeto.data_lib.bean.LoginOut;
import com.cymeto.data_lib.event.AppBackEvent;
import com.cymeto.data_lib.event.InstallApkEvent;
import com.cymeto.data_lib.event.OpenDrawLayoutEvent;
import com.cymeto.data_lib.event.RefreshConversationEvent;
import com.cymeto.data_lib.event.RegisterJgEvent;
import com.cymeto.data_lib.widget.CommonDialogBuild;
import com.cymeto.data_lib.widget.DownLoadBuild;
import com.cymeto.data_lib.widget.NoScrollViewPager;
import com.cymeto.data_lib.widget.service.CacheService;
import com.cymeto.dispatch.viewmodel.MainViewModel;
import com.cymeto.driver.ui.view.DriverFragment;
import com.cymeto.line.LineFragment;
import com.cymeto.login.LoginActivity;
import com.cymeto.main.HomeFragment;
import com.cymeto.setting.SettingFragment;
import com.pingyang.im.JiM;
import com.pingyang.im.JmCallBack;
import com.pingyang.im.ui.conversation.view.ChatFragment;
import com.turam.base.BaseActivity;
import com.turam.base.BaseApplication;
import com.turam.base.BaseFragment;
import com.turam.base.ErrorFinish;
import com.turam.base.http.GotoLoginEvent;
import com.turam.base.http.ReLogin;
import com.turam.base.utils.SPUtils;
import com.turam.base.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity<MainViewModel> {
    /**
     * Update dialog created by the version observer; downLoadApk starts the download through it,
     * so it must be set before downLoadApk runs.
     */
    DownLoadBuild downLoadBuild;
    /**
     * Checked in downLoadApk: when non-empty and containing the marker text, the mobile download
     * URL replaces the main one.
     */
    private String tempIp;
    private FragmentManager mSupportFragmentManager;
    RelativeLayout bottomRl;
    private HomeFragment homeFragment;
    private ChatFragment chatFragment;
    private LineFragment lineFragment;
    private DriverFragment driverFragment;
    private SettingFragment settingFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 底部点击
    private RelativeLayout mHomeLl, mBusLl, mLineLl, mDriverLl, mSettingLl;
    /**
     * Page index shown by the pager, matching the add order in initFragment: 0 home, 1 chat, 2
     * line, 3 driver, 4 setting; changSelect reads it, so callers set it first.
     */
    int mCurrentIndex = 0;
    NoScrollViewPager viewPager = null;

    /**
     * Storage permissions checked together before the update download; only the first entry is
     * passed to Utils.isRequest to decide whether the system prompt may still be shown.
     */
    String[] saveData = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void initFragment() {
        progress = 100;
        // The add order fixes each page's pager index and must match the indexes onViewClick
        // assigns.
        homeFragment = new HomeFragment();
        fragmentList.add(homeFragment);
        chatFragment = new ChatFragment();
        fragmentList.add(chatFragment);

        lineFragment = new LineFragment();
        fragmentList.add(lineFragment);

        driverFragment = new DriverFragment();
        fragmentList.add(driverFragment);

        settingFragment = new SettingFragment();
        fragmentList.add(settingFragment);
        // initData registers its observers on the user and mAppVersionLiveData before calling this
        // method, so they are in place when the version request is made.
        viewModel.requestVersion();
    }

    List<Fragment> fragmentList = new ArrayList<>();

    private ImageView userHeaderIv;

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.user_header:
            case R.id.account_info:
            case R.id.user_name_tv:
            case R.id.user_identity_tv:
                viewModel.intentAccount();
                break;
            case R.id.logout_tv:
                initLogoutDialog();
                break;

            case R.id.home_ll:
                Log.e("TAG", "onChanged: home_ll");
                // Home is reloaded only when arriving from another tab; tapping home while on it
                // just reasserts the selection.
                if (mCurrentIndex != 0) {
                    mCurrentIndex = 0;
                    //刷新页面
                    if (homeFragment != null)
                        homeFragment.loadH5();
                }
                changSelect(true, false, false, false, false, true);
                break;
            case R.id.bus_ll:
                Log.e("TAG", "onChanged: bus_ll");
                mCurrentIndex = 1;
                changSelect(false, true, false, false, false, true);

                break;
            case R.id.line_ll:
                Log.e("TAG", "onChanged: line_ll");
                mCurrentIndex = 2;
                changSelect(false, false, true, false, false, true);
                break;

            case R.id.driver_ll:
                Log.e("TAG", "onChanged: driver_ll");
                mCurrentIndex = 3;
                changSelect(false, false, false, true, false, true);
                break;


            case R.id.setting_ll:
                mCurrentIndex = 4;
                Log.e("TAG", "onChanged: setting_ll");
                changSelect(false, false, false, false, true, true);

                break;
            default:
                break;
        }
        // Runs after every click, including account and logout clicks, which store the unchanged
        // index.
        SPUtils.put(this, "CURRENT_FRAGMENT_INDEX", mCurrentIndex);
    }

    private void initLogoutDialog() {
        CommonDialogBuild build = new CommonDialogBuild().createDialog(this);
        build.showDialog()
                .setTitle("警告")
                .setContent("您确定要退出登录吗？")
                .setConfirmlOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the JiM login name, token, token time and user and driver ids to
                        // empty or zero, then logs out through the view model and closes this
                        // screen.
                        SPUtils.put(getApplicationContext(), "JG_USER_NAME", "");
                        SPUtils.put(getApplicationContext(), "TOKEN_TIME", 0);
                        SPUtils.put(getApplicationContext(), "TOKEN", "");
                        SPUtils.put(getApplicationContext(), "USER_ID", 0);
                        SPUtils.put(getApplicationContext(), "DRIVER_ID", 0);
                        viewModel.logout();
                        finish();
                    }
                });
    }

    @Override
    protected void addListener() {
        mHomeLl.setOnClickListener(this);
        mBusLl.setOnClickListener(this);
        mLineLl.setOnClickListener(this);
        mDriverLl.setOnClickListener(this);
        mSettingLl.setOnClickListener(this);
        // The account header views and the logout text share onViewClick as their listener.
        for (int id : new int[]{R.id.user_header, R.id.account_info, R.id.user_name_tv, R.id.user_identity_tv, R.id.logout_tv})
            findViewById(id).setOnClickListener(this);
    }

    /**
     * Marks the selected tab and shows the page at mCurrentIndex.
     */
    public void changSelect(boolean home, boolean bus, boolean line, boolean driver, boolean set, boolean fromClick) {
        // The flags drive only the tab highlight; the shown page comes from mCurrentIndex, so
        // callers update the index first and pass the flag for that same index.
        mHomeLl.setSelected(home);
        mBusLl.setSelected(bus);
        mLineLl.setSelected(line);
        mDriverLl.setSelected(driver);
        mSettingLl.setSelected(set);

        // false turns off smooth scrolling, so a tab switch jumps straight to the page.
        viewPager.setCurrentItem(mCurrentIndex, false);
    }

    @Override
    protected void initView() {
        try {
            viewPager = findViewById(R.id.viewpager);
            bottomRl = findViewById(R.id.bottom_rl);
            mHomeLl = findViewById(R.id.home_ll);
            mBusLl = findViewById(R.id.bus_ll);
            mLineLl = findViewById(R.id.line_ll);
            mDriverLl = findViewById(R.id.driver_ll);
            mSettingLl = findViewById(R.id.setting_ll);
            userHeaderIv = findViewById(R.id.user_header);


            // These handlers are called directly, not posted through EventBus, so they run
            // synchronously inside initView.
            onMainThread(new GetJGIdEvent());
            onMainThread(new LoginJgEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initData() {
        viewModel.getUser().observe(this, user -> {
            ((TextView) findViewById(R.id.user_name_tv)).setText(user.getReal_name());
            ((TextView) findViewById(R.id.user_identity_tv)).setText(viewModel.role);
        });
        viewModel.mAppVersionLiveData.observe(this, new Observer<AppVersion>() {
            @Override
            public void onChanged(AppVersion key) {
                // A new dialog is built for each emitted version, and that newest one is what
                // downLoadApk uses.
                downLoadBuild = new DownLoadBuild().createDialog(MainActivity.this);
                downLoadBuild.showDialog()
                        .setCancelText("取消")
                        .setConfirmText("立即升级")
                        .setContent(key.getAndroidUpdate())
                        .setConfirmlOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without storage access the download is not started; the user has
                                // to tap confirm again after granting.
                                if (!EasyPermissions.hasPermissions(MainActivity.this, saveData)) {//没有赋予读写权限
                                    // When Utils.isRequest allows it, the system prompt is
                                    // requested with code 10122; otherwise showSettingDialog
                                    // points the user to the app settings.
                                    if (Utils.isRequest(MainActivity.this, saveData[0])) {
                                        ActivityCompat.requestPermissions(MainActivity.this, saveData, 10122);
                                    } else {
                                        showSettingDialog("公交ERP更新下载应用需要获取您的本地存储权限，请进行授权");
                                    }
                                } else {
                                    // Both URLs are stored first because downLoadApk reads them
                                    // back through SPUtils rather than from the version object.
                                    SPUtils.put(MainActivity.this, getString(R.string.sf_new_download), key.getAndroidDownLoad());
                                    SPUtils.put(MainActivity.this, getString(R.string.sf_moblile_download), key.getAndroidDownLoadMobile());
                                    downLoadApk();
                                }
                            }
                        });
                // A forced-upgrade value of 1 hides cancel; any other value, such as 0, leaves it
                // visible.
                downLoadBuild.isShowCancel(key.getForcedUpgrade() != 1);
            }
        });
        msp = getSharedPreferences(getString(R.string.dispatch_sp), Context.MODE_PRIVATE);
        mSupportFragmentManager = getSupportFragmentManager();
        try {
            initFragment();
            RemindAdapter fragmentAdapter = new RemindAdapter(mSupportFragmentManager, this, fragmentList);
            viewPager.setAdapter(fragmentAdapter);
            // With five pages, a limit of 5 keeps every page alive, so switching tabs does not
            // recreate a fragment.
            viewPager.setOffscreenPageLimit(5);
            Log.e("TAG", "onChanged: viewModel");

            // mCurrentIndex is still 0 here, so this highlights home and shows page 0.
            changSelect(true, false, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    void showFragment(int index) {
    }


    public void showSettingDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // A null or empty msg falls back to the login-permission wording.
        builder.setMessage(TextUtils.isEmpty(msg) ? "登录功能需要您授权本地读写权限，是否跳转到设置页面进行授权" : msg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // buttons exist only once the dialog has been shown
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#333333"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#999999"));
    }

    private SharedPreferences msp;
    private String apkName;

    @Override
    public boolean isShowDialog() {
        return false;
    }

    private void downLoadApk() {
        // When nothing was stored, the placeholder defaults are returned instead of real URLs.
        String downloadUrl = (String) SPUtils.get(this, getString(R.string.sf_new_download), "downloadUrl");
        String mobileUrl = (String) SPUtils.get(this, getString(R.string.sf_moblile_download), "mobileUrl");
        // apkName is the last segment of the main URL, e.g. a/b/app.apk gives app.apk, and it is
        // kept even when the mobile URL is chosen below.
        String split[] = downloadUrl.split("/");
        apkName = split[split.length - 1];
        if (!TextUtils.isEmpty(tempIp) && tempIp.contains("移动")) {
            downloadUrl = mobileUrl;
        }
        downLoadBuild.startDownLoad(downloadUrl, apkName);
    }

    /**
     * Non-null while a re-login dialog is up; handlers return early on it so only one shows at a
     * time, and its confirm click clears it.
     */
    CommonDialogBuild reLoginDialog;
    /**
     * Set when ReLogin arrives while the app is in the background; onResume then shows the dialog
     * and resets it.
     */
    boolean isBackgroundShow = false;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isBackgroundShow) {
                isBackgroundShow = false;
                showReLoginDialog();
            }
            // Cancels any pending loadResult callback on the shared handler.
            BaseApplication.getHandler().removeCallbacks(loadResult);
            // Home is reloaded on every resume while it is the current page.
            if (mCurrentIndex == 0) {
                ((BaseFragment) fragmentList.get(0)).loadH5();//刷新home首页
            }
            viewModel.dialogVM.setValue(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean useEventBus() {
        return true;
    }

    private static final int BACK_PRESSED_INTERVAL = 2000; // 两次按返回键间隔时间
    /**
     * Starting at 0 means the first back press always takes the toast branch.
     */
    long currentBackPressedTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("onKeyDown", "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键
            try {
                // On the driver page, when canNotBack is true, the key is swallowed with no toast
                // and the exit timer untouched.
                if (mCurrentIndex == 3) {
                    if (driverFragment != null && driverFragment.canNotBack()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: a press at 10000 ms sets the timer; a second press at 11500 ms (1500 ≤
            // 2000) exits, while one at 12500 ms shows the toast again and restarts the window.
            if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
                currentBackPressedTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("logout", "用户点击退出");
                // finishAffinity closes every activity in this task before the process is ended.
                finishAffinity();
                System.exit(0);
                finish();
            }
            Log.e("onKeyDown", "onKeyDown: " + keyCode);
            // Back is consumed in every branch here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(GetJGIdEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(RegisterJgEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(LoginJgEvent event) {
        // An empty stored name, as left by logout or re-login clearing, skips the JiM login
        // entirely.
        String mJgUserName = (String) SPUtils.get(this, "JG_USER_NAME", "");
        Log.e("mJgUserName", "当前账号mJgUserName: " + mJgUserName);
        if (!TextUtils.isEmpty(mJgUserName)) {
            JiM.login(mJgUserName, "12345", new JmCallBack() {
                @Override
                public void success(String s) {
                    // Success and failure both refresh the chat list by calling the fragment
                    // directly rather than posting the event.
                    chatFragment.onMainThread(new RefreshConversationEvent());
                    Log.e(" JiM.login", "success: " + s);
                }

                @Override
                public void fail(int code, String msg) {
                    chatFragment.onMainThread(new RefreshConversationEvent());
                    Log.e(" JiM.login", "fail: " + msg);
                }
            });
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ErrorFinish event) {
    }

    @Override
    protected void onDestroy() {
        // The JMessageClient session is logged out before the base teardown runs.
        JMessageClient.logout();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(AppBackEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(OpenDrawLayoutEvent event) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }

    /**
     * No thread mode is given, so EventBus uses POSTING and this runs on whichever thread posted
     * the event.
     */
    @Subscribe
    public void onMainThread(InstallApkEvent event) {
        String filePath = event.getPath();
        File file = new File(filePath);
        Intent intents = new Intent(Intent.ACTION_VIEW);
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //第二个参数 "com.company.erp.fileprovider" 改成自己项目对应的包名 + ".fileprovider";
            Uri contentUri = FileProvider.getUriForFile(this, "com.company.erp.fileprovider", file);
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intents.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intents);
    }

    /**
     * 重新登录
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ReLogin event) {
        // The cache service is stopped on every ReLogin, even when the dialog is already up or
        // gets deferred.
        stopService(new Intent(this, CacheService.class));
        if (reLoginDialog != null) {
            return;
        }
        // While the app is in the background the dialog is deferred, and onResume shows it through
        // isBackgroundShow.
        if (DispatchApplication.isBack) {
            isBackgroundShow = true;
            return;
        }
        showReLoginDialog();
    }

    /**
     * 重新登录
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(GotoLoginEvent event) {
        // Same session reset as the logout dialog; if LoginActivity is already current, nothing is
        // routed and this activity stays open.
        SPUtils.put(getApplicationContext(), "JG_USER_NAME", "");
        SPUtils.put(getApplicationContext(), "TOKEN_TIME", 0);
        SPUtils.put(getApplicationContext(), "TOKEN", "");
        SPUtils.put(getApplicationContext(), "USER_ID", 0);
        SPUtils.put(getApplicationContext(), "DRIVER_ID", 0);
        stopService(new Intent(this, CacheService.class));
        if (BaseApplication.activity instanceof LoginActivity) {
            return;
        }
        viewModel.intentByRouter("/login/LoginActivity");
        finish();
    }

    private void showReLoginDialog() {
        // The guards repeat here because onResume calls this method directly, bypassing the checks
        // in the ReLogin handler.
        if (BaseApplication.activity instanceof LoginActivity) {
            return;
        }
        if (reLoginDialog != null) {
            return;
        }
        SPUtils.put(this, "PING_YANG_LOGIN_INFO", "");
        // Any stored error text replaces the default other-device message.
        String loginError = (String) SPUtils.get(this, "PINGYANG_ERROR_LOGIN_INFO", "");
        // LoginOut goes to other subscribers before the session keys are reset.
        EventBus.getDefault().post(new LoginOut());
        String content = "";
        if (TextUtils.isEmpty(loginError)) {
            content = "您的账号在其他设备登录。如不是本人请修改密码";
        } else {
            content = loginError;
        }

        SPUtils.put(getApplicationContext(), "JG_USER_NAME", "");
        SPUtils.put(getApplicationContext(), "TOKEN_TIME", 0);
        SPUtils.put(getApplicationContext(), "TOKEN", "");
        SPUtils.put(getApplicationContext(), "USER_ID", 0);
        SPUtils.put(getApplicationContext(), "DRIVER_ID", 0);
        // Built on BaseApplication.activity rather than this activity; isShowCanle(false) leaves
        // confirm as the only button.
        reLoginDialog = new CommonDialogBuild()
                .createDialog(BaseApplication.activity).showDialog()
                .setTitle("警告")
                .setContent(content)
                .setConfirmlOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If login is already current, only the reference is cleared so a later
                        // ReLogin can show a new dialog.
                        if (BaseApplication.activity instanceof LoginActivity) {
                            reLoginDialog = null;
                            return;
                        }
                        viewModel.intentByRouter("/login/LoginActivity");
                        finish();
                        reLoginDialog = null;
                    }
                }).isShowCanle(false);
    }

}

/*
 * Shows the settings page in a JS-bridge WebView and loads it lazily, only after the view exists
 * and the tab has been reported visible, in whichever order those two happen. The bridge handlers
 * open the sidebar, navigate, report the app version and log out; one logout path runs at once,
 * the other after a confirmation dialog. Logging out posts a LoginOut event, clears the stored
 * login keys, stops CacheService, routes to login and finishes the activity. An ErrorReload event
 * reloads the page if the last load did not reach 100%.
 */
package com.cymeto.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.bean.LoginOut;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.data_lib.event.OpenDrawLayoutEvent;
import com.cymeto.data_lib.widget.CommonDialogBuild;
import com.cymeto.data_lib.widget.service.CacheService;
import com.turam.base.BaseApplication;
import com.turam.base.BaseFragment;
import com.turam.base.ErrorReload;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;
import com.turam.base.widget.OnClickHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends BaseFragment<SettingViewModel> {
    private BridgeWebView mDsWebView;

    private ProgressBar mProgressBar;
    UserInfo userInfo;
    SharedPreferences mSp = null;

    /**
     * Set when the fragment is reported visible to the user; combined with isInitView to decide
     * when to load.
     */
    private boolean isVisiable;
    /**
     * Set once the WebView is configured in initView; the URL can load only while this is true.
     */
    private boolean isInitView;

    @Override
    protected void initView() {

        mProgressBar = mRootView.findViewById(R.id.ds_main_progress);
        mDsWebView = mRootView.findViewById(R.id.ds_webview_main);
        initWebView();
        // The flag is set before the check so that a visibility hint which arrived before the view
        // existed still triggers the load here.
        isInitView = true;
        isCanLoadData();
    }

    /**
     * Loads only when both flags are true, then clears both. Later visibility hints therefore do
     * nothing until initView runs again for a new view.
     */
    private void isCanLoadData() {
        if (!isInitView) {
            return;
        }

        if (isVisiable) {

            loadH5();
            isVisiable = false;
            isInitView = false;
        }
    }

    /**
     * A hint that arrives before initView only records visibility, and initView then performs the
     * load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisiable = true;
            isCanLoadData();
        }
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A recreated view has to be reported visible again before it loads.
        isVisiable = false;
    }

    @Override
    public void loadH5() {
        // Guarded by the inherited isLoadUrl flag, so repeated calls load only once.
        if (!isLoadUrl) {
            // The token is read at each load, so a changed token is used on the next load.
            String token = (String) SPUtils.get(getActivity(), "TOKEN", "");
            String url = UrlConfig.getSetting() + "?access_token=" + token;
            // The dialog is hidden by the first progress callback below 100. The 100% branch below
            // does not touch it.
            viewModel.dialogVM.setValue(true);
            mDsWebView.loadUrl(url);
            Log.e("url_load", "url_load: " + UrlConfig.getSetting());
            isLoadUrl = true;
        }

    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void onViewClick(View v) {

    }

    private void initWebView() {
        WebSettings webSettings = mDsWebView.getSettings();
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓存大小

        webSettings.setDefaultTextEncodingName("UTF8");//设置字符编码

        //能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //关闭webview中缓存

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启database storage API功能

        webSettings.setDatabaseEnabled(true);

        //开启Application Caches功能
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true);

        webSettings.setSavePassword(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局,

        webSettings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDsWebView.setWebContentsDebuggingEnabled(false);

        }
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress < 100) {
                    isLoadSuccess = false;
                    mProgressBar.setProgress(newProgress);
                    viewModel.dialogVM.setValue(false);

                } else {
                    // In this class loadResult is posted only by the ErrorReload handler, so this
                    // cancels a retry check that is pending.
                    BaseApplication.getHandler().removeCallbacks(loadResult);

                    isLoadSuccess = true;

                    mProgressBar.setVisibility(View.GONE);
                }
                Log.e("onProgressChanged", "onProgressChanged: "+newProgress );
            }

        });

        mDsWebView.registerHandler("native_callSidebar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                EventBus.getDefault().post(new OpenDrawLayoutEvent());

            }
        });

        // Passes the raw bridge string unparsed to gotoXy, after the fast-click throttle.
        mDsWebView.registerHandler("native_pushNextVCOfParameter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (OnClickHelper.isFastClick()) {
                    return;
                }
                Log.e("LoginActivity", "native_pushNextVCOfParameter: " + data);
                viewModel.gotoXy(data);

            }
        });
        // Replies through the bridge callback with the version name from packageCode.
        mDsWebView.registerHandler("app_version", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String version = packageCode(requireActivity());
                function.onCallBack(version);
            }
        });
        mDsWebView.registerHandler("native_pushNextVC", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (OnClickHelper.isFastClick()) {
                    return;
                }
                Log.e("native_layout", "handler: " + data);

                JumpInfo bean = GsonUtil.gsonToBean(data, JumpInfo.class);

                // Unlike HomeFragment there is no label matching; every tap goes to
                // gotoWorkBenchShift along with the userInfo field.
                viewModel.gotoWorkBenchShift(bean, userInfo);

            }
        });

        // Logs out immediately with no confirmation; native_layout runs the same steps after a
        // dialog.
        mDsWebView.registerHandler("cancellation_signOut", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The LoginOut event is posted before the stored keys are cleared, so its
                // subscribers run while the old values are still present.
                EventBus.getDefault().post(new LoginOut());

                SPUtils.put(getActivity(), "PING_YANG_LOGIN_INFO", "");
                SPUtils.put(getActivity(), "TOKEN", "");
                // The numeric keys are reset to 0 and the string keys to "".
                SPUtils.put(getActivity(), "TOKEN_TIME", 0);
                SPUtils.put(getActivity(), "JG_USER_NAME", "");
                SPUtils.put(getActivity(), "USER_ID", 0);
                SPUtils.put(getActivity(), "DRIVER_ID", 0);
                // The background CacheService is stopped before the app routes to login and closes
                // this activity.
                requireActivity().stopService(new Intent(requireActivity(), CacheService.class));
                viewModel.intentByRouter("/login/LoginActivity");
                getActivity().finish();

            }
        });
        // Asks for confirmation in a dialog. Only the confirm click performs the same logout steps
        // as cancellation_signOut.
        mDsWebView.registerHandler("native_layout", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("native_layout", "handler: " + data);

                new CommonDialogBuild().createDialog(getActivity()).showDialog()
                        .setTitle("警告")
                        .setContent("您确定要退出登录吗？")
                        .setConfirmlOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                EventBus.getDefault().post(new LoginOut());

                                SPUtils.put(getActivity(), "PING_YANG_LOGIN_INFO", "");
                                SPUtils.put(getActivity(), "TOKEN", "");
                                SPUtils.put(getActivity(), "TOKEN_TIME", 0);
                                SPUtils.put(getActivity(), "JG_USER_NAME", "");
                                SPUtils.put(getActivity(), "USER_ID", 0);
                                SPUtils.put(getActivity(), "DRIVER_ID", 0);
                                requireActivity().stopService(new Intent(requireActivity(), CacheService.class));
                                viewModel.intentByRouter("/login/LoginActivity");
                                getActivity().finish();
                            }
                        });

            }
        });
    }

    /**
     * Returns the installed app's versionName as looked up through PackageManager by this
     * package's own name.
     */
    public static String packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public Boolean useEventBus() {
        return true;
    }


    /**
     * Retries only an unfinished load, shows the dialog and posts the 3-second loadResult check,
     * which the 100% progress branch cancels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ErrorReload event) {
        if (!isLoadSuccess) {
            viewModel.dialogVM.setValue(true);
            mDsWebView.reload();
            BaseApplication.getHandler().postDelayed(loadResult, 3000);
        }
    }

}

/*
 * Hosts the home page as a JS-bridge WebView whose URL carries the stored access token, and turns
 * calls from that page into native navigation. initView builds the URL, shows a loading dialog,
 * sets up the WebView and loads it, then posts the inherited loadResult runnable on a 3-second
 * delay; reaching 100% progress cancels it and marks the load successful. The page can store a
 * function list through the bridge, and each later full load hands it back. EventBus events reload
 * the page: a menu refresh always does, and an error reload does only while the last load has not
 * finished.
 */
package com.cymeto.main;

import android.os.Build;
import android.text.TextUtils;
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
import com.cymeto.data_lib.event.NoticeReadEvent;
import com.cymeto.data_lib.event.OpenDrawLayoutEvent;
import com.cymeto.data_lib.event.RefreshMenuEvent;
import com.turam.base.BaseApplication;
import com.turam.base.BaseFragment;
import com.turam.base.ErrorReload;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;
import com.turam.base.widget.OnClickHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment<HomeViewModel> {
    private BridgeWebView mDsWebView;

    private ProgressBar mProgressBar;


    /**
     * Built once in initView and reused by loadH5, so a reload after a menu refresh keeps the
     * token read at view creation.
     */
    private String url;




    @Override
    protected void initView() {

        String token = (String) SPUtils.get(getActivity(), "TOKEN", "");
        // With the stored token "abc" this is the home URL plus "?access_token=abc"; a missing
        // token gives an empty parameter value.
        url = UrlConfig.getUrlHome() + "?access_token=" + token;


        mProgressBar = mRootView.findViewById(R.id.ds_main_progress);
        mDsWebView = mRootView.findViewById(R.id.ds_webview_main);

        Log.e("HomeFragment", "HomeFragment: "+UrlConfig.getUrlHome() );
        // The dialog stays up until the first progress callback, which hides it at any percentage.
        viewModel.dialogVM.setValue(true);

        initWebView();
        mDsWebView.loadUrl(url);

        // Progress reaching 100 removes this callback, so loadResult runs only if the page has not
        // fully loaded within 3000 ms.
        BaseApplication.getHandler().postDelayed(loadResult, 3000);

    }



    @Override
    protected void addListener() {

    }

    /**
     * Applies settings, the progress client and the bridge handlers to the WebView; initView runs
     * it once, and a menu refresh runs it again.
     */
    private void initWebView() {
        WebSettings webSettings = mDsWebView.getSettings();
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓存大小

        webSettings.setDefaultTextEncodingName("UTF8");//设置字符编码

        //能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 是否阻塞加载网络图片  协议http or https
        webSettings.setBlockNetworkImage(true);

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
        // Network images are blocked in the settings above and are unblocked here only once a load
        // reaches 100.
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any partial progress marks the load unfinished, which lets an ErrorReload event
                // reload the page.
                if (newProgress < 100) {
                    isLoadSuccess = false;
                    mProgressBar.setProgress(newProgress);
                    viewModel.dialogVM.setValue(false);

                } else {
                    isLoadSuccess = true;

                    // Cancels the 3-second check posted by initView or by the ErrorReload handler,
                    // because the page finished in time.
                    BaseApplication.getHandler().removeCallbacks(loadResult);
                    viewModel.dialogVM.setValue(false);
                    mProgressBar.setVisibility(View.GONE);
                    view.getSettings().setBlockNetworkImage(false);
                    // The list is whatever the page last saved through native_saveFunctionList; an
                    // empty value means nothing has been saved, so no call is made.
                    String strFunction = (String) SPUtils.get(getActivity(), "FunctionList", "");
                    if (!TextUtils.isEmpty(strFunction)) {
                        // The page's reply is ignored.
                        mDsWebView.callHandler("js_getFunctionList", strFunction, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    }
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


        // Clears only the stored login info and not TOKEN before routing to the login screen.
        mDsWebView.registerHandler("native_calltokenoverdue", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                SPUtils.put(getActivity(), "PING_YANG_LOGIN_INFO", "");
                viewModel.intentByRouter("/login/LoginActivity");
            }
        });

        mDsWebView.registerHandler("native_pushNextVC", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("HomeFragment", "handler: "+data );
                // Repeated taps inside the fast-click window are dropped before any parsing or
                // navigation.
                if (OnClickHelper.isFastClick()) {
                    return;
                }
                // The bean is parsed for every tap but is passed on only by some of the branches
                // below.
                JumpInfo bean = GsonUtil.gsonToBean(data, JumpInfo.class);

                // Routing matches substrings of the raw JSON text, not bean fields, and the first
                // match wins, so the order of these checks matters. For example, data containing
                // "我的排班" reaches intentMileageStatistics before the "班次" checks, and text matching
                // none of the labels falls through to gotoWorkBenchShift.
                if (data.contains("站点采集") || data.contains("站点管理")) {
                    viewModel.intentStationRouter();
                } else if (data.contains("更多")) {
                    viewModel.intentMenu();
                }
                 else if (data.contains("地图监控")) {
                    viewModel.intentMap(getActivity());
                } else if (data.contains("轨迹回放")) {
                    viewModel.intentPlayBack(getActivity());

                }else if (data.contains("行车示意图")) {
                    viewModel.intentBusSketch();

                }
                else if (data.contains("运营看板")) {
                    viewModel.intentBoard();

                } else if (data.contains("里程统计")|| data.contains("排班管理")|| data.contains("我的排班")) {
                    viewModel.intentMileageStatistics(requireActivity(), bean);

                } else if (data.contains("班次管理")|| data.contains("我的班次")) {
                    viewModel.gotoAbnormalShift(getActivity(), bean);
                } else if (data.contains("考勤打卡")|| data.contains("考勤统计")) {
                    viewModel.gotoPunchTheClock(bean);

                } else if (data.contains("消息通知")) {
                    viewModel.gotoNotice(getActivity());

                } else {
                    viewModel.gotoWorkBenchShift(bean);
                }


            }
        });

        // Stores the page's function list so the next full load can pass it back through
        // js_getFunctionList.
        mDsWebView.registerHandler("native_saveFunctionList", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                SPUtils.put(getActivity(), "FunctionList", data);

            }
        });
    }

    @Override
    public Boolean useEventBus() {
        return true;
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void initData() {

    }

    /**
     * Clearing isLoadUrl forces loadH5 to load the URL again, and initWebView then registers the
     * client and handlers anew.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(RefreshMenuEvent event) {
        isLoadUrl = false;

        loadH5();
        initWebView();
    }


    @Override
    public void loadH5() {
        // The flag allows one load until a menu refresh clears it again.
        if (!isLoadUrl) {
            mDsWebView.loadUrl(url);
            isLoadUrl = true;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(NoticeReadEvent event) {

    }

    /**
     * Only an unfinished load is retried; the dialog is shown again and the 3-second check is
     * re-armed, just as in initView.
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

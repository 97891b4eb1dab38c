/*
 * Hosts the vehicle web page in a JavaScript-bridge WebView and turns messages from the page into
 * native navigation. initView finds the progress bar and the WebView and sets them up through
 * initWebView. loadH5 later loads the page once, guarded by the inherited isLoadUrl flag. The page
 * then calls two bridge handlers: one posts an OpenDrawLayoutEvent on the default EventBus, and
 * the other matches the message text and calls a BusViewModel navigation method. The userInfo
 * given to the constructor is used both to format the URL and in those navigation calls.
 */
package com.cymeto.bus;

import android.annotation.SuppressLint;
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
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.data_lib.event.OpenDrawLayoutEvent;
import com.turam.base.BaseFragment;
import com.turam.base.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 公交
 */

public class BusFragment extends BaseFragment<BusViewModel> {

    private BridgeWebView mDsWebView;
    private ProgressBar mProgressBar;
    /**
     * Stays null when the no-argument constructor is used, so loadH5 skips formatting and the
     * navigation calls receive null.
     */
    UserInfo userInfo;

    public BusFragment() {
    }

    public BusFragment(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected void initView() {
        mProgressBar = mRootView.findViewById(R.id.ds_main_progress);
        mDsWebView = mRootView.findViewById(R.id.ds_webview_main);
        initWebView();
    }

    @Override
    public void loadH5() {
        // Once isLoadUrl is set below, later calls return without loading the page again.
        if (!isLoadUrl) {
            String url_bus = UrlConfig.getUrlBus();
            if (userInfo != null) {
                // String.format fills only the specifiers present in the URL and ignores surplus
                // arguments, so a URL without specifiers comes back unchanged.
                url_bus = String.format(url_bus, "http://203.0.113.10:7221/service.aspx", userInfo.getServer_id(), "33554909", 0);
            }
            Log.e("url_load", "url_load: " + url_bus);
            mDsWebView.loadUrl(url_bus);
            isLoadUrl = true;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.fragment_bus;
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void onViewClick(View v) {
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings ds_WebSettings = mDsWebView.getSettings();
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, while LOAD_NO_CACHE below makes
        // page loads go to the network instead of the cache.
        ds_WebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        ds_WebSettings.setDefaultTextEncodingName("UTF8");
        ds_WebSettings.setJavaScriptEnabled(true);
        ds_WebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        ds_WebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ds_WebSettings.setDomStorageEnabled(true);
        ds_WebSettings.setDatabaseEnabled(true);
        ds_WebSettings.setAppCacheEnabled(true);
        ds_WebSettings.setAllowFileAccess(true);
        ds_WebSettings.setSavePassword(true);
        ds_WebSettings.setSupportZoom(true);
        ds_WebSettings.setBuiltInZoomControls(true);
        ds_WebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ds_WebSettings.setUseWideViewPort(true);
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress under 100 moves the bar and reaching 100 hides it; nothing here makes
                // the bar visible again.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
                Log.e("onProgressChanged", "onProgressChanged: " + newProgress);
            }
        });
        // The handler name must match the name the page calls through the bridge; the data is
        // ignored and the callback is never invoked.
        mDsWebView.registerHandler("native_callSidebar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //头像点击事件
                EventBus.getDefault().post(new OpenDrawLayoutEvent());
            }
        });

        mDsWebView.registerHandler("native_pushNextVC", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //跳转页面
                Log.e("HomeFragment", "handler: " + data);
                // Parsed before any matching, but only the last two branches use it.
                JumpInfo jumpInfo = GsonUtil.gsonToBean(data, JumpInfo.class);
                // Matching is a substring search on the raw message, tried in this order, so the
                // first label found wins; a message containing none of the labels does nothing.
                if (data.contains("站点采集") || data.contains("站点管理")) {
                    //站点路线
                    viewModel.intentStationRouter(userInfo);
                } else if (data.contains("更多")) {
                    //更多
                    viewModel.intentMenu(userInfo);
                } else if (data.contains("地图监控")) {
                    //地图监控
                    viewModel.intentMap(userInfo);
                } else if (data.contains("轨迹回放")) {
                    //轨迹回放
                    viewModel.intentPlayBack(userInfo);
                } else if (data.contains("行车示意图")) {
                    //行车示意图
                    viewModel.intentBusSketch(userInfo);
                } else if (data.contains("里程统计") || data.contains("排班管理") || data.contains("我的排班")) {
                    //任务管理
                    viewModel.intentMileageStatistics(requireActivity(), jumpInfo, userInfo);
                } else if (data.contains("班次管理") || data.contains("我的班次")) {
                    //异常排班
                    viewModel.gotoAbnormalShift(jumpInfo, userInfo);
                }

            }
        });
    }
}

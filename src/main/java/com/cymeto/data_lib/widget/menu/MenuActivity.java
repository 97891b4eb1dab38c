/*
 * Hosts a web page in a bridged WebView and lets the page's script trigger native navigation and
 * storage. initView reads the page address from the "bundle" extra and registers a connectivity
 * receiver. It then configures the WebView through initWebView and loads the page. The WebView
 * client reports a failed load once through the inherited isError and isLoadSuccess flags. The
 * chrome client drives the progress bar; at 100 percent it dismisses the loading dialog and sends
 * the saved function list to the page. Script calls are routed to MenuViewModel, and the back key
 * is handed to the page. While the load has not succeeded, the receiver reloads the page when the
 * network returns.
 */
package com.cymeto.data_lib.widget.menu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cymeto.data_lib.R;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.event.RefreshMenuEvent;
import com.turam.base.BaseActivity;
import com.turam.base.BaseApplication;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.NetWorkUtils;
import com.turam.base.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

public class MenuActivity extends BaseActivity<MenuViewModel> {
    /**
     * Extras bundle from the launching intent; initView reads the page address from it, so the
     * caller must supply a "bundle" extra holding WEBVIEW_URL.
     */
    Bundle bundle;
    private BridgeWebView mDsWebView;
    private ProgressBar mProgressBar;

    /**
     * Latest connectivity result seen by the receiver; written only in onReceive.
     */
    private boolean netWorkConnect;

    /**
     * Created and registered by registerNetReceiver during initView and unregistered in onDestroy;
     * the two calls must stay paired for the activity's lifetime.
     */
    NetWorkBroadcastReceiver receivers;

    @Override
    protected void initView() {
        bundle = getIntent().getBundleExtra("bundle");
        //注册网络状态广播
        registerNetReceiver();
        Intent intent = getIntent();
        String WEBVIEW_URL = intent.getStringExtra("webView_Url");
        mProgressBar = findViewById(R.id.ds_main_progress);
        mDsWebView = findViewById(R.id.ds_webview_main);
        // Settings, clients and bridge handlers are installed before loadUrl so the first
        // progress, error and script events find them in place.
        initWebView();
        String url = bundle.getString("WEBVIEW_URL");
        Log.e("url_load", "url_load: " + url);
        mDsWebView.loadUrl(url);
    }


    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_map_menu;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void onViewClick(View view) {

    }


    @Override
    public Boolean useEventBus() {
        return false;
    }

    @Override
    public boolean isShowDialog() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mDsWebView.getSettings();
        // Caps the application cache, enabled further down, at 8 * 1024 * 1024 = 8 MiB.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setDefaultTextEncodingName("UTF8");
        //添加js交互能力
        webSettings.setJavaScriptEnabled(true);
        //设置js可以直接打开窗口，如window.open()，默认为false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        //开启数据库
        webSettings.setDatabaseEnabled(true);
        //开启application Cache
        webSettings.setAppCacheEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //是否可以缩放，默认true
        webSettings.setSavePassword(true);
        // Zoom support together with the built-in controls lets the user pinch-zoom the page.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //开启广泛视角
        webSettings.setUseWideViewPort(true);
        // Each override calls super first, so the bridge client's own handling still runs before
        // the error bookkeeping added here.
        mDsWebView.setWebViewClient(new BridgeWebViewClient(mDsWebView) {

            // The request-based overload only delegates; the failure bookkeeping is done in the
            // older overload below.
            @Override
            public void onReceivedError(WebView webView,
                                        WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // isError makes startError run at most once while it stays set, even if several
                // resources fail. Clearing isLoadSuccess lets the network receiver reload the page
                // when connectivity comes back.
                if (!isError) {
                    isError = true;
                    isLoadSuccess = false;
                    Log.e("mea", "error");
                    startError();
                }
            }

            // HTTP error responses are passed to the base client only and do not mark the load as
            // failed.
            @Override
            public void onReceivedHttpError(WebView webView,
                                            WebResourceRequest webResourceRequest,
                                            WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            // 接收SSL证书错误
            @Override
            public void onReceivedSslError(WebView webView,
                                           SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // An SSL error is treated like a load error: the same one-time guard, flag reset
                // and startError call.
                if (!isError) {
                    isError = true;
                    isLoadSuccess = false;
                    Log.e("mea2", "error");
                    startError();
                }
            }
        });
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            //加载网页进度实现进度条
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Keeps the latest percentage in the inherited progress field.
                progress = newProgress;
                // Below 100 only the bar moves; for example, 45 sets the bar to 45 and leaves the
                // dialog and bar visible.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                } else {
                    // At 100 the loading dialog is dismissed and the bar removed. The pending
                    // loadResult callback is also cancelled on the shared application handler.
                    viewModel.dialogVM.setValue(false);
                    mProgressBar.setVisibility(View.GONE);
                    BaseApplication.getHandler().removeCallbacks(loadResult);
                    // The list stored by native_saveFunctionList is sent back to the page through
                    // js_getFunctionList. The default "" returned when nothing is stored fails the
                    // isEmpty check, so the call is skipped.
                    String list = (String) SPUtils.get(MenuActivity.this, "FunctionList", "");
                    if (!TextUtils.isEmpty(list)) {
                        mDsWebView.callHandler("js_getFunctionList", list, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    }

                }
                Log.e("onProgressChanged", "onProgressChanged: " + newProgress);

            }
        });


        // Lets the page close this screen; together with onKeyDown, this is how the back key ends
        // the activity.
        mDsWebView.registerHandler("native_goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        // Stores the page's function list under FunctionList, the key read at 100 percent
        // progress, and posts RefreshMenuEvent for other subscribers; this activity itself returns
        // false from useEventBus.
        mDsWebView.registerHandler("native_saveFunctionList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SPUtils.put(MenuActivity.this, "FunctionList", data);
                EventBus.getDefault().post(new RefreshMenuEvent());
            }
        });

        // The script's callback is passed to the view model, so the line tree reply goes back
        // through that callback.
        mDsWebView.registerHandler("native_getLineTree", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                viewModel.getLineTree(function);
            }
        });

        // Same pattern as native_getLineTree, for the vehicle tree.
        mDsWebView.registerHandler("native_getCarTree", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                viewModel.initVehTree(function);
            }
        });



            /*
            * 按标题跳转到班次或地图
            *
            * */

        mDsWebView.registerHandler("native_pushNextVCOfParameter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is parsed as JumpInfo and routed by exact title: 班次 (shift) opens
                // the abnormal-shift screen and 地图 (map) opens the map. Any other title does
                // nothing.
                JumpInfo jumpInfo = GsonUtil.gsonToBean(data, JumpInfo.class);
                if (jumpInfo.getTitle().equals("班次")) {
                    viewModel.gotoAbnormalShift(jumpInfo);
                } else if (jumpInfo.getTitle().equals("地图")) {
                    viewModel.intentMap(jumpInfo);
                }
            }
        });

            /*
            * 跳转到站点采集,站点管理，更多，地图监控，轨迹回放，行车示意图，运营看板，里程统计，排班管理，班次
            * */
        mDsWebView.registerHandler("native_pushNextVC", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("HomeFragment", "handler: " + data);
                // Most branches search for keywords in the raw JSON text rather than the parsed
                // title, so branch order decides ties. For example, a payload containing both 更多
                // and 地图监控 opens the menu. Only the last two branches compare the parsed title
                // exactly.
                JumpInfo jumpInfo = GsonUtil.gsonToBean(data, JumpInfo.class);
                if (data.contains("站点采集") || data.contains("站点管理")) {
                    viewModel.intentStationRouter();
                } else if (data.contains("更多")) {
                    viewModel.intentMenu();
                } else if (data.contains("地图监控")) {
                    viewModel.intentMap(jumpInfo);
                } else if (data.contains("轨迹回放")) {
                    viewModel.intentPlayBack(jumpInfo);
                } else if (data.contains("行车示意图")) {
                    viewModel.intentBusSketch(jumpInfo);
                } else if (data.contains("运营看板")) {
                    viewModel.intentBoard();
                } else if (data.contains("里程统计")||data.contains("排班管理")) {
                    // Both 里程统计 and 排班管理 go to the mileage statistics route, which is given the
                    // application context rather than the activity.
                    viewModel.intentMileageStatistics(getApplicationContext(),jumpInfo);
                }else if (jumpInfo.getTitle().equals("班次管理")) {
                    // 班次管理 and 班次 both lead to the abnormal-shift screen.
                    viewModel.gotoAbnormalShift(jumpInfo);
                } else if (jumpInfo.getTitle().equals("班次")) {
                    viewModel.gotoAbnormalShift(jumpInfo);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is forwarded to the page's clickBack handler and consumed, so the activity
        // stays open. The page can close it through native_goBack; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键退回
            mDsWebView.callHandler("clickBack", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 注册网络监听
     */
    public void registerNetReceiver() {
        receivers = new NetWorkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the connectivity change broadcast action, which onReceive turns into a
        // reload decision.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receivers, intentFilter);
    }


    /**
     * Inner class, so it can read and write the activity's fields and WebView directly.
     */
    class NetWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            netWorkConnect = NetWorkUtils.isNetWorkConnect(context);
            Log.i("fgdssd", "onReceive: " + netWorkConnect);
            // The page reloads only when the device is connected and the last load failed. For
            // example, a start with no network followed by a return of Wi-Fi reloads; a page that
            // loaded successfully is left alone.
            if (netWorkConnect && !isLoadSuccess) {
                if (mDsWebView != null) {
                    mDsWebView.reload();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver registered in initView does not
        // outlive the activity.
        unregisterReceiver(receivers);
        super.onDestroy();
    }
}

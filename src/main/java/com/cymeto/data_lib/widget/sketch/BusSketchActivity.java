/*
 * Shows a bus sketch web page in a bridged WebView and turns its script calls into native
 * navigation, data queries and a voice call that needs the microphone. initView reads the page
 * address from the "bundle" extra, registers a connectivity receiver and shows the loading dialog.
 * It then configures the WebView, loads the page and schedules runnable one second later. Either
 * runnable or progress reaching 100 hides the dialog, and isShowFinish records that the page
 * finished first. Dispatch handlers parse payloads as MapCarInfo into a shared field and pick a
 * BusSketchViewModel action by keyword. When the network returns, the receiver reloads a page
 * whose load failed.
 */
package com.cymeto.data_lib.widget.sketch;

import android.Manifest;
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
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.MapCarInfo;
import com.turam.base.BaseActivity;
import com.turam.base.BaseApplication;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.NetWorkUtils;
import com.turam.base.utils.SPUtils;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class BusSketchActivity extends BaseActivity<BusSketchViewModel> {
    Bundle bundle;
    private BridgeWebView mDsWebView;
    private ProgressBar mProgressBar;
    /**
     * Permissions checked and requested for the 语音 (voice) action.
     */
    String[] pers = {Manifest.permission.RECORD_AUDIO};
    /**
     * Set when progress reaches 100; runnable reads it to decide whether to hide the dialog.
     */
    boolean isShowFinish = false;


    /**
     * Holds the payload parsed by the latest dispatch call; each handler overwrites it.
     */
    private MapCarInfo mapCarInfo;
    private boolean netWorkConnect;
    NetWorkBroadcastReceiver receivers;

    @Override
    protected void initView() {
        bundle = getIntent().getBundleExtra("bundle");
        //注册网络状态广播
        registerNetReceiver();
        // The dialog is shown before loading starts and is cleared after one second by runnable or
        // at 100 percent progress, whichever comes first.
        viewModel.dialogVM.setValue(true);
        Intent intent = getIntent();
        String WEBVIEW_URL = intent.getStringExtra("webView_Url");
        mProgressBar = findViewById(R.id.ds_main_progress);
        mDsWebView = findViewById(R.id.ds_webview_main);
        initWebView();
        String url = bundle.getString("WEBVIEW_URL");
        Log.e("url_load", "url_load: " + url);
        mDsWebView.loadUrl(url);
        // Posted on the WebView itself, so the progress callback can cancel it with
        // mDsWebView.removeCallbacks.
        mDsWebView.postDelayed(runnable,1000);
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


    /**
     * Records the outcome of the microphone check each time the voice action runs.
     */
    boolean isHavePermission = false;
    /**
     * One-second fallback that hides the loading dialog even if the page never reaches 100
     * percent.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // If the page finished first, the dialog is already hidden and the flag makes this a
            // no-op.
            if (!isShowFinish){
                viewModel.dialogVM.setValue(false);
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mDsWebView.getSettings();
        // Caps the application cache at 8 * 1024 * 1024 = 8 MiB.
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
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //开启广泛视角
        webSettings.setUseWideViewPort(true);
        // Each override calls super first so the bridge client's own handling still runs.
        mDsWebView.setWebViewClient(new BridgeWebViewClient(mDsWebView) {

            // Only delegates; failure bookkeeping is done in the older overload below.
            @Override
            public void onReceivedError(WebView webView,
                                        WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // isError makes startError run at most once while it stays set. Clearing
                // isLoadSuccess lets the network receiver reload the page later.
                if (!isError) {
                    isError = true;
                    isLoadSuccess = false;
                    Log.e("bsa1", "error");
                    startError();
                }
            }

            // HTTP error responses do not mark the load as failed.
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
                // An SSL error takes the same one-time failure path as a load error.
                if (!isError) {
                    isError = true;
                    isLoadSuccess = false;
                    Log.e("bsa2", "error");
                    startError();
                }
            }
        });
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            //加载网页进度实现进度条
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                progress = newProgress;
                // Below 100 only the bar advances; for example, 60 sets it to 60 and leaves the
                // dialog to runnable.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                } else {
                    // At 100 the dialog is hidden and loadResult is cancelled on the application
                    // handler. isShowFinish is set and runnable is removed, so the one-second
                    // fallback no longer affects the dialog.
                    viewModel.dialogVM.setValue(false);
                    BaseApplication.getHandler().removeCallbacks(loadResult);
                    isShowFinish = true;
                    viewModel.dialogVM.setValue(false);
                    mDsWebView.removeCallbacks(runnable);
                    mProgressBar.setVisibility(View.GONE);
                    // Sends the stored FunctionList back to the page. The "" default returned when
                    // nothing is stored skips the call.
                    String list = (String) SPUtils.get(BusSketchActivity.this, "FunctionList", "");
                    if (!TextUtils.isEmpty(list)){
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

        mDsWebView.registerHandler("native_goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's way of closing this screen, since onKeyDown does not finish the
                // activity itself.
                finish();
            }
        });

        mDsWebView.registerHandler("native_saveFunctionList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the list under FunctionList, the same key read at 100 percent progress,
                // so the next completed load sends it back to the page.
                SPUtils.put(BusSketchActivity.this, "FunctionList", data);
            }
        });

        mDsWebView.registerHandler("native_getLineTree", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The script's callback is handed to the view model so the line tree reply goes
                // back through it.
                viewModel.getLineTree(function);
            }
        });



        mDsWebView.registerHandler("", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("handler", "handler: " + data);
                mapCarInfo = GsonUtil.gsonToBean(data, MapCarInfo.class);
                // A payload mentioning 班次 (shift) anywhere in its text opens the shift screen;
                // other payloads are parsed and dropped.
                if (data.contains("班次")) {
                    viewModel.gotoShift(mapCarInfo);
                }

            }
        });


        mDsWebView.registerHandler("native_abnormal_shift", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("handler", "handler: " + data);
                mapCarInfo = GsonUtil.gsonToBean(data, MapCarInfo.class);
                // Only payloads containing 未处理班次 (unprocessed shift) open the abnormal-shift
                // screen.
                if (data.contains("未处理班次")) {
                    viewModel.gotoAbnormalShift(mapCarInfo);
                }

            }
        });


        mDsWebView.registerHandler("native_pushNextVCOfParameter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The dispatch is wrapped in try, so an exception from parsing or from reading the
                // parameter object is printed instead of leaving the bridge callback.
                try {
                    Log.e("handler", "handler: " + data);
                    mapCarInfo = GsonUtil.gsonToBean(data, MapCarInfo.class);
                    // Keywords are searched in the raw JSON in this order, so the first match
                    // wins. For example, a payload containing both 视频 and 班次 opens the video page.
                    if (data.contains("视频")) {
                        Bundle video = new Bundle();
                        // The UrlConfig video template is filled with the terminal number through
                        // String.format. The vehicle code and isShowHeader travel in the same
                        // bundle to the SimpleFunctionActivity route.
                        video.putString("WEBVIEW_URL", String.format(UrlConfig.getUrlVideo(), mapCarInfo.getParameter().getTerminal_no()));
                        video.putString("carNo", mapCarInfo.getParameter().getVehicle_code());
                        video.putBoolean("isShowHeader", true);
                        viewModel.intentByRouter("/simple/SimpleFunctionActivity", video);
                    } else if (data.contains("语音")) {

                        // The voice call starts only if the microphone permission is already held
                        // when the request arrives; otherwise the permission dialog is shown and
                        // no call is started.
                        if (!EasyPermissions.hasPermissions(BusSketchActivity.this, pers)) {
                            isHavePermission = false;
                            requestPermissons();
                        } else {
                            isHavePermission = true;
                            viewModel.intentToJrtpByRouter(mapCarInfo);
                        }


                    } else if (data.contains("短信")) {
                        // 短信 opens message sending, 轨迹 playback, 地图 the map and 班次 the shift
                        // screen, each with the parsed payload.
                        viewModel.intentSendMessage(mapCarInfo);

                    } else if (data.contains("轨迹")) {
                        viewModel.intentPlayBack(mapCarInfo);
                    } else if (data.contains("地图")) {
                        viewModel.intentMap(mapCarInfo);
                    } else if (data.contains("班次") ) {
                        viewModel.gotoShift(mapCarInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        mDsWebView.registerHandler("native_getLineStation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("native_getLineStation", "native_getLineStation: " + data);
                // The raw payload and the callback go to the view model, which replies to the page
                // through that callback.
                viewModel.getStationList(data, function);
            }
        });


        mDsWebView.registerHandler("native_getCarMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("native_getCarMessage", "native_getCarMessage: " + data);
                // Same pattern as native_getLineStation, for the vehicle list.
                viewModel.getCarList(data, function);
            }
        });


    }

    private void requestPermissons() {

        // The request code is 1000 + 86 = 1086, and the rationale asks the user to allow the
        // microphone for calls. The dialog has confirm and cancel buttons and uses the library's
        // theme.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1000 + 86, pers)
                .setRationale("通话功能需要使用到您的麦克风功能，您确定要打开吗？")
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setTheme(R.style.EasyPermissions_theme)
                .build());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the page's clickBack handler and is consumed; other keys keep their
        // default handling.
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
        // Listens for the connectivity change broadcast action.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receivers, intentFilter);
    }


    class NetWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            netWorkConnect = NetWorkUtils.isNetWorkConnect(context);
            Log.i("fgdssd", "onReceive: " + netWorkConnect);
            // Reloads only when connected and the last load failed; a page that loaded
            // successfully is left alone.
            if (netWorkConnect && !isLoadSuccess) {
                if (mDsWebView != null) {
                    mDsWebView.reload();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity.
        unregisterReceiver(receivers);
        super.onDestroy();
    }
}

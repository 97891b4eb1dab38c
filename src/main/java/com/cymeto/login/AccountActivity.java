/*
 * Shows a JsBridge web page whose address arrives in the launching intent's bundle extra under
 * WEBVIEW_URL, and lets that page call native handlers. initView reads the bundle, configures the
 * WebView and its clients, then loads the URL. The page asks for the user through
 * native_getUserInfo. That handler keeps the CallBackFunction and asks AccountModel to load the
 * user, and the LiveData observer answers that stored callback with the user as JSON.
 * native_saveUserInfo hands page data to the model, while native_changePasswordAfter and
 * native_goBack close the screen or step back in page history.
 */
package com.cymeto.login;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.turam.base.BaseActivity;

public class AccountActivity extends BaseActivity<AccountModel> {

    private BridgeWebView mDsWebView;
    private ProgressBar mProgressBar;
    Bundle bundle;
    /**
     * This holds the callback from the latest native_getUserInfo call. The user-info observer
     * replies through it, so a request must have arrived before the LiveData emits.
     */
    CallBackFunction mUserInfoCallBack;
    Gson gson = null;

    @Override
    protected void addListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean isShowDialog() {
        // onProgressChanged clears viewModel.dialogVM once the page reaches 100.
        return true;
    }

    @Override
    protected void initView() {
        // The launcher must supply a Bundle extra named bundle that holds WEBVIEW_URL. If it is
        // absent, bundle is null and the getString call below throws.
        bundle = getIntent().getBundleExtra("bundle");
        gson = new Gson();
        mDsWebView = findViewById(R.id.ds_webview);
        mProgressBar = findViewById(R.id.probar_activity_login);
        // Settings, clients and bridge handlers are installed before loadUrl, so the first page
        // load is already bridged and tracked.
        initWebView();
        String url = bundle.getString("WEBVIEW_URL");
        Log.e("url_load", "url_load: " + url);
        mDsWebView.loadUrl(url);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_account;
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        WebSettings settings = mDsWebView.getSettings();
// 设置appCache缓存，这个是缓存能够起作用的关键方法
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
// 设置编码
        settings.setDefaultTextEncodingName("UTF8");
// 设置支持javaScript
        settings.setJavaScriptEnabled(true);
// 配置缓存策略
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

// 开启 DOM storage 功能
        settings.setDomStorageEnabled(true);

// 是否支持使用HTML5中的JS定义的数据库
        settings.setDatabaseEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
// 开启 Application Caches 功能
        settings.setAppCacheEnabled(true);

//允许访问文件
        settings.setAllowFileAccess(true);

//设置是否保存密码
        settings.setSavePassword(true);

//设置是否支持缩放
        settings.setSupportZoom(true);

//设置是否使用内置的缩放机制
        settings.setBuiltInZoomControls(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //将图片调整到合适的webView大小
        settings.setUseWideViewPort(true);

        // BridgeWebViewClient is subclassed rather than replaced, and each override calls super,
        // so the bridge's own handling stays active.
        mDsWebView.setWebViewClient(new BridgeWebViewClient(mDsWebView) {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only a 404 on the main document hides the page and bar; failed sub-resources
                // such as images are ignored.
                if (errorResponse.getStatusCode() == 404 && request.isForMainFrame()) {
                    mDsWebView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e("url_view", "call_back_url:" + url);
                // Delegating to super keeps the bridge's interception of its message URLs; the
                // override only adds logging.
                return super.shouldOverrideUrlLoading(webView, url);
            }


            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures hide the WebView and show the toast.
                if (webResourceRequest.isForMainFrame()) {
                    mDsWebView.setVisibility(View.GONE);
                    Toast.makeText(AccountActivity.this, "网页加载错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // This older callback carries no request object, so it hides the page and toasts
                // for every error it reports.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Toast.makeText(AccountActivity.this, "网页加载错误", Toast.LENGTH_SHORT).show();
                mDsWebView.setVisibility(View.GONE);
            }
        });

        mDsWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // progress and isLoadSuccess are fields of BaseActivity and are not declared in
                // this class.
                progress = newProgress;
                if (progress < 100) {
                    isLoadSuccess = false;
                    mProgressBar.setProgress(progress);
                } else {
                    // At 100 the dialog flag is cleared and the bar hidden; below 100 only the
                    // bar's value changes.
                    viewModel.dialogVM.setValue(false);
                    isLoadSuccess = true;
                    mProgressBar.setVisibility(View.GONE);
                }
                Log.e("onProgressChanged", "onProgressChanged: " + newProgress);
            }
        });
        mDsWebView.registerHandler("native_getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The callback is stored rather than answered now because the user arrives later
                // through the LiveData observer below.
                mUserInfoCallBack = function;
                viewModel.getUserInfo();
            }
        });
        mDsWebView.registerHandler("native_changePasswordAfter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page calls this once a password change is done, and the screen simply
                // closes.
                finish();
            }
        });

        mDsWebView.registerHandler("native_goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // This follows the same rule as the hardware back key in onKeyDown: page history
                // first, then close.
                if (mDsWebView.canGoBack()) {
                    mDsWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        viewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Gson serialises the whole UserInfo, and that JSON string is what the page
                // receives.
                mUserInfoCallBack.onCallBack(gson.toJson(userInfo));
            }
        });
        mDsWebView.registerHandler("native_saveUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.e("registerHandler", "handler: " + data);
                // The raw JSON string from the page is passed to the model unparsed.
                viewModel.saveUserInfo(data);
            }
        });
    }

    //网页还能后退时先在网页内后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks page history; the default back handling runs only when no history is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDsWebView.canGoBack()) {
            mDsWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onViewClick(View view) {

    }

}

/*
 * Hosts the web login page in a JsBridge WebView and exposes native handlers to it. Through them
 * the page reads device details, stores server settings and login data in SPUtils, and asks
 * LoginViewModel to save user and company info or open a next screen. Recently used login accounts
 * are kept in SPUtils as a JSON list under PING_YANG_LOGIN_INFO_LIST, newest first and capped at
 * three. native_getPassword adds to that list, native_removePassword deletes from it and
 * native_getLoginList returns it. The back key first steps back in page history, then needs two
 * presses within two seconds to leave the app.
 */
package com.cymeto.login;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.H5Data;
import com.cymeto.data_lib.bean.LoginAccount;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.turam.base.BaseActivity;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;
import com.turam.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity<LoginViewModel> {

    /**
     * This is the window in milliseconds within which a second back press exits.
     */
    private static final int BACK_PRESSED_INTERVAL = 2000;
    private BridgeWebView mDsWebView;
    private ProgressBar mProgressBar;
    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press always shows the toast.
     */
    long currentBackPressedTime = 0;

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        viewModel.userInfoMutableLiveData.observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Each user info emitted by the view model is shown as a JSON toast.
                ToastUtils.showShort(LoginActivity.this, GsonUtil.toJson(userInfo));
            }
        });
    }

    @Override
    public boolean isShowDialog() {
        return true;
    }

    @Override
    protected void initView() {
        mDsWebView = findViewById(R.id.ds_webview);
        mProgressBar = findViewById(R.id.probar_activity_login);
        mDsWebView.loadUrl(UrlConfig.getUrlLogin());
        UrlConfig.getBaseUrl();

        initWebView();
        Log.e("url_load", "url_load: " + UrlConfig.getUrlLogin());
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_login;
    }

    private void initWebView() {
        // The bar is hidden at setup and never shown again in this class, so later progress only
        // changes its value.
        mProgressBar.setVisibility(View.GONE);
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

        mDsWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                progress = newProgress;
                if (progress < 100) {
                    isLoadSuccess = false;
                    mProgressBar.setProgress(progress);
                } else {
                    // At 100 only the dialog flag is cleared; the bar needs no hiding because it
                    // was hidden at setup.
                    viewModel.dialogVM.setValue(false);
                    isLoadSuccess = true;
                }
            }
        });

        mDsWebView.registerHandler("native_saveUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("LoginActivity", "native_saveUserInfo: " + data);
                // The raw JSON from the page goes to the model unparsed.
                viewModel.saveUserCompanyInfo(data);
            }
        });

        mDsWebView.registerHandler("native_GetDeviceTypeName", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with manufacturer, brand, model and Android release as one JSON object.
                // A JSONException is only printed, and any keys added before it are still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("manufacturer", Build.MANUFACTURER);
                    jsonObject.put("brand", Build.BRAND);
                    jsonObject.put("model", Build.MODEL);
                    jsonObject.put("system_version", Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }
        });
        mDsWebView.registerHandler("native_SetInfoToAPP", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Null data skips the store; otherwise the page's key and value pair is written to
                // SPUtils under the key it names.
                if (data != null) {
                    H5Data res = GsonUtil.gsonToBean(data, H5Data.class);
                    SPUtils.put(LoginActivity.this, res.getKey(), res.getValue());
                }
                Log.e(TAG, "native_SetInfoToAPP: " + data);
            }
        });
        mDsWebView.registerHandler("native_pushNextVCOfParameter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("LoginActivity", "native_pushNextVCOfParameter: " + data);
                // The page's parameter string is passed as is to the view model, which decides the
                // next screen.
                viewModel.gotoXy(data);
            }
        });
        mDsWebView.registerHandler("native_getLoginList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("LoginActivity", "native_getLoginList: " + data);
                //获取登录成功过后返回信息
               String info =(String)SPUtils.get(LoginActivity.this, "PING_YANG_LOGIN_INFO_LIST","");
                // Returns the stored recent-accounts JSON, or an empty string when nothing is
                // stored.
                function.onCallBack(info);
            }
        });
        mDsWebView.registerHandler("native_saveServer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("LoginActivity", "native_saveServer: " + data);
                //保存服务器登录信息进SP；
                SPUtils.put(LoginActivity.this, "Server_Info", data);
            }
        });
        mDsWebView.registerHandler("native_getServer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("LoginActivity", "native_getServer: " + data);
                // The request data doubles as the default, so with nothing saved the page gets
                // back exactly what it sent.
                String rootUrl = (String)SPUtils.get(LoginActivity.this, "Server_Info",data);
                function.onCallBack(rootUrl);
            }
        });
        mDsWebView.registerHandler("native_getLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("LoginActivity", "native_getServer: " + data);
                // Stores the raw login data and also passes it to the same model save that
                // native_saveUserInfo uses.
                SPUtils.put(LoginActivity.this, "PING_YANG_USER_INFO", data);
                viewModel.saveUserCompanyInfo(data);
            }
        });
        mDsWebView.registerHandler("native_getPassword", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                LoginAccount loginAccount = gson.fromJson(data, LoginAccount.class);
                Log.e("LoginActivity", "native_getServer");
                // This is a plain substring test on the raw JSON, so the text true in any field
                // counts.
                if (data.contains("true")) {
                    SPUtils.put(LoginActivity.this, "PING_YANG_LOGIN_INFO", data);
                }
               String info =(String)  SPUtils.get(LoginActivity.this, "PING_YANG_LOGIN_INFO_LIST","");
                // An empty stored string makes Gson return null, which the next branch turns into
                // a new list.
                List<LoginAccount> infoList = gson.fromJson(info, new TypeToken<List<LoginAccount>>() {
                }.getType());
                if (infoList == null) {
                    infoList = new ArrayList<>();
                } else {
                    // indexOf uses LoginAccount.equals. An equal entry is removed and then
                    // re-added at the front, so it moves to the top instead of appearing twice.
                    int index = infoList.indexOf(loginAccount);
                    if (index != -1) {
                        infoList.remove(index);
                    }
                }
                infoList.add(0, loginAccount);
                // For example, stored [A,B,C] plus new D gives [D,A,B,C], which is trimmed to
                // [D,A,B]. Logging in again as B gives [B,A,C] with no trim.
                if (infoList.size() > 3) {
                    infoList = infoList.subList(0, 3);
                }
                // The list is saved only under the same true test as the single login info;
                // otherwise the updated list is dropped.
                if (data.contains("true")) {
                    SPUtils.put(LoginActivity.this, "PING_YANG_LOGIN_INFO_LIST", GsonUtil.toJson(infoList));
                }
            }
        });
        mDsWebView.registerHandler("native_removePassword", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                //获取列表信息
               String info = (String) SPUtils.get(LoginActivity.this, "PING_YANG_LOGIN_INFO_LIST","");
                List<LoginAccount> infoList = gson.fromJson(info, new TypeToken<List<LoginAccount>>() {
                }.getType());
                if (infoList == null) {
                    infoList = new ArrayList<>();
                }
                LoginAccount account = gson.fromJson(data, LoginAccount.class);
                // Removal also relies on LoginAccount.equals. An account not in the list leaves it
                // unchanged, yet the list is still rewritten and returned.
                int index = infoList.indexOf(account);
                if (index != -1) {
                    infoList.remove(index);
                }
                SPUtils.put(LoginActivity.this, "PING_YANG_LOGIN_INFO_LIST", gson.toJson(infoList));
                // The page receives the list as it stands after removal, so it can redraw without
                // calling native_getLoginList.
                function.onCallBack(gson.toJson(infoList));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //网页还能后退时先在网页内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && mDsWebView.canGoBack()) {
            mDsWebView.goBack();
            return true;
        }
        Log.e("onKeyDown", "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // For example, presses at 10000 and 11500 ms are 1500 apart, not over 2000, so the
            // second press exits. A press at 13000 after one at 10000 only shows the toast again
            // and restarts the window.
            if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
                currentBackPressedTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();

            } else {
                Log.e("logout", "用户点击退出");

                // finishAffinity closes this task's activities before the process is ended.
                finishAffinity();
                System.exit(0);
                finish();

            }
            Log.e("onKeyDown", "onKeyDown: " + keyCode);
            // Back is always consumed here, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onViewClick(View view) {
    }
}

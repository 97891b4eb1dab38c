/*
 * Hosts the line page as a JsBridge web view in a pager tab and loads it lazily: the URL is
 * requested only once both the view is built and the tab has become visible, in whichever order
 * those happen. The page calls back through named bridge handlers that open the sidebar, return
 * stored user and app data, and route tile taps to native screens via LineViewModel. Another
 * handler sends the user to login when the token expires. A loadResult task is posted on a delay
 * before each load and removed once progress reaches 100, so it only runs when the page has not
 * finished in time; EventBus events trigger reloads.
 */
package com.cymeto.line;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.bean.LoginResponse;
import com.cymeto.data_lib.bean.RefreshFunctionListEvent;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.data_lib.event.OpenDrawLayoutEvent;
import com.turam.base.BaseApplication;
import com.turam.base.BaseFragment;
import com.turam.base.ErrorReload;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;
import com.turam.base.utils.ToastUtils;
import com.turam.base.widget.OnClickHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LineFragment extends BaseFragment<LineViewModel> {
    private BridgeWebView mDsWebView;
    private ProgressBar mProgressBar;
    /**
     * Supplied through the one-argument constructor; when null, loadH5 sends the URL template
     * without filling its placeholders.
     */
    UserInfo userInfo;
    ImageView default_img = null;
    /**
     * Set when the pager reports the tab visible and cleared after a load or when the view is
     * destroyed; together with isInitView it gates isCanLoadData.
     */
    private boolean isVisiable;
    private boolean isInitView;

    public LineFragment() {
    }

    public LineFragment(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected void initView() {
        default_img = mRootView.findViewById(R.id.default_img);
        mProgressBar = mRootView.findViewById(R.id.ds_main_progress);
        mDsWebView = mRootView.findViewById(R.id.ds_webview_main);
        initWebView();
        isInitView = true;
        isCanLoadData();
    }

    @Override
    protected void initData() {

    }

    /**
     * 视窗可视时必须初始化web
     */
    private void isCanLoadData() {
        // Both flags are cleared after loading so a later visibility change alone does not load
        // again; a new initView after the view is recreated sets isInitView once more.
        if (isInitView && isVisiable) {
            loadH5();
            isVisiable = false;
            isInitView = false;
        }
    }

    //  viewpage切换时调用本函数，若visible表是已选中表示可见
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            isVisiable = true;
            isCanLoadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisiable = false;

    }

    @Override
    protected void addListener() {

    }

    /**
     * load url(H5）
     */
    @Override
    public void loadH5() {

        // isLoadUrl blocks a second load from this fragment; it is set only after loadUrl has been
        // called.
        if (!isLoadUrl) {
            BaseApplication.getHandler().postDelayed(loadResult, 15000);
                viewModel.dialogVM.setValue(true);
                String token = (String) SPUtils.get(getActivity(), "TOKEN", "");
                String url = UrlConfig.getUrlLine() + "?access_token=" + token;
                Integer id = (Integer) SPUtils.get(getActivity(), "USER_ID", 0);
                if (userInfo != null) {
                    // The template's placeholders get the user's HTTP address, server id, user id
                    // and driver id in that order; the user_id appended afterwards comes from
                    // stored preferences, defaulting to 0, not from userInfo.
                    url = String.format(url, userInfo.getHttp_address(), userInfo.getServer_id(), userInfo.getUser_id(), userInfo.driver_id);
                }
                url += "&user_id="+id;
                mDsWebView.loadUrl(url);
                // the access token is masked in the log
                Log.e("url_load", "url_load: " + (TextUtils.isEmpty(token) ? url : url.replace(token, "***")));
                isLoadUrl = true;

        }

    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.fragment_line;
    }

    @Override
    protected void onViewClick(View v) {

    }

    private void initWebView() {
        WebSettings settings = mDsWebView.getSettings();
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setDefaultTextEncodingName("UTF8");
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages are always fetched from the network rather than the HTTP cache, and JavaScript
        // with DOM storage is needed for the bridge page to run.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//缩放按钮
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BridgeWebView.setWebContentsDebuggingEnabled(false);
        }
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Any progress below 100 marks the load as unfinished and hides the loading dialog
                // so the progress bar shows the step. Reaching 100 marks success, cancels the
                // pending loadResult and hides the placeholder image and the bar.
                if (newProgress < 100) {
                    isLoadSuccess = false;
                    mProgressBar.setProgress(newProgress);
                    viewModel.dialogVM.setValue(false);
                } else {
                    isLoadSuccess = true;
                    BaseApplication.getHandler().removeCallbacks(loadResult);
                    default_img.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
                Log.e("onProgressChanged", "onProgressChanged: " + newProgress);

            }


        });
        mDsWebView.registerHandler("native_callSidebar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //打开侧边栏
                EventBus.getDefault().post(new OpenDrawLayoutEvent());
            }
        });
        mDsWebView.registerHandler("native_getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // The stored user JSON is read from preferences, with the page's own data string
                // returned as fallback when nothing is stored; it is parsed to LoginResponse and
                // sent back re-serialised.
                String user = (String) SPUtils.get(getActivity(), "PING_YANG_USER_INFO", data);
                LoginResponse loginDataBean = GsonUtil.gsonToBean(user, LoginResponse.class);
                if (loginDataBean != null) loginDataBean.getBasic_info();
                function.onCallBack(GsonUtil.toJson(loginDataBean));
            }
        });
        mDsWebView.registerHandler("native_GetAPPInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page chooses the preference key by passing it as data and gets back its
                // value as text, or an empty string when absent.
                Object object = SPUtils.get(requireActivity(), data, "");
                function.onCallBack(object.toString());

            }
        });
        mDsWebView.registerHandler("native_pushNextVC", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Repeated taps within the fast-click window are dropped so one tile opens one
                // screen.
                if (OnClickHelper.isFastClick()) {
                    return;
                }

                Log.e("HomeFragment", "handler: " + data);
                // Routing is chosen by the tile subtitle, and the first match wins. The attendance
                // case instead searches the raw JSON text, so it also matches when those words
                // appear in any field. Tiles matching nothing open the generic workbench route
                // when they carry a path, or show a not-yet-available toast when the path is
                // empty.
                JumpInfo jumpInfo = GsonUtil.gsonToBean(data, JumpInfo.class);
                if ("站点采集".equals(jumpInfo.getSubTitle()) || "站点管理".equals(jumpInfo.getSubTitle())) {
                    viewModel.intentStationRouter(jumpInfo, userInfo);
                }
                else if ("更多".equals(jumpInfo.getSubTitle())) {

                    viewModel.intentMenu(jumpInfo, userInfo);

                }
                //地图监控
                else if ("地图监控".equals(jumpInfo.getSubTitle())) {
                    viewModel.intentMap(jumpInfo, userInfo);
                }
                //轨迹回放
                else if ("轨迹回放".equals(jumpInfo.getSubTitle())) {

                    viewModel.intentPlayBack(jumpInfo, userInfo);
                }
                //行车示意图
                else if ("行车示意图".equals(jumpInfo.getSubTitle())) {

                    viewModel.intentBusSketch(jumpInfo, userInfo);
                }
                //里程统计
                else if ("里程统计".equals(jumpInfo.getSubTitle())) {

                    viewModel.intentMileageStatistics(jumpInfo, userInfo);
                }
                //排班管理
                else if ("排班管理".equals(jumpInfo.getSubTitle()) || "我的排班".equals(jumpInfo.getSubTitle())) {

                    viewModel.intentMileageStatistics(jumpInfo, userInfo);
                }
                //班次管理
                else if ("班次管理".equals(jumpInfo.getSubTitle()) || "我的班次".equals(jumpInfo.getSubTitle())) {

                    viewModel.gotoAbnormalShift(jumpInfo, userInfo);
                }
                //视频学习  文档学习  专题考试 积分
                else if ("视频学习".equals(jumpInfo.getSubTitle()) || "文档学习".equals(jumpInfo.getSubTitle())
                        || "专题考试".equals(jumpInfo.getSubTitle()) || "积分".equals(jumpInfo.getSubTitle())) {

                    viewModel.gotoStudy(jumpInfo, userInfo);
                }
                //待办
                else if ("待办".equals(jumpInfo.getSubTitle())) {

                    viewModel.gotoWorkBenchShift(jumpInfo, userInfo);
                } else if (data.contains("考勤打卡") || data.contains("考勤统计")) {
                    viewModel.gotoPunchTheClock(jumpInfo);
                } else {
                    if (TextUtils.isEmpty(jumpInfo.getPath())) {
                        ToastUtils.showShort(getActivity(), "功能尚未开放..");
                    } else {
                        viewModel.gotoWorkBenchShift(jumpInfo, userInfo);
                    }

                }


            }
        });
        // Called by the page when its token has expired: the stored login info is blanked and the
        // login screen is opened.
        mDsWebView.registerHandler("native_calltokenoverdue", new BridgeHandler() {//token过期
            @Override
            public void handler(String data, CallBackFunction function) {
                SPUtils.put(getActivity(), "PING_YANG_LOGIN_INFO", "");
                viewModel.intentByRouter("/login/LoginActivity");
            }
        });
    }
  @Override
    public Boolean useEventBus() {
        return true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ErrorReload event) {
        // Reloads only if the last load never reached 100, showing the dialog and scheduling
        // loadResult after 3000 ms, a shorter wait than the first load's 15000 ms.
        if (!isLoadSuccess) {
            viewModel.dialogVM.setValue(true);
            mDsWebView.reload();
            BaseApplication.getHandler().postDelayed(loadResult, 3000);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(RefreshFunctionListEvent event) {
        // Reloads unconditionally, unlike the ErrorReload handler, and posts no loadResult timer.
        mDsWebView.reload();
    }

}

/*
 * Shows the driver web page in the WebView of fragment_line. initView enables JavaScript and loads
 * the driver URL with the stored TOKEN appended as access_token. It hides the placeholder image
 * and progress bar once loading reaches 100. canNotBack lets the host screen send the back key
 * into the page's history first.
 */
package com.cymeto.driver.ui.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cymeto.data_lib.UrlConfig;
import com.cymeto.dispatch.R;
import com.cymeto.line.LineViewModel;
import com.turam.base.BaseFragment;
import com.turam.base.utils.SPUtils;

/**
 * 司机页：显示司机网页
 */
public class DriverFragment extends BaseFragment<LineViewModel> {
    private WebView mDsWebView;
    private ProgressBar mProgressBar;

    @Override
    protected Integer getLayoutId() {
        return R.layout.fragment_line;
    }

    @Override
    protected void initView() {
        View defaultImg = mRootView.findViewById(R.id.default_img);
        mProgressBar = mRootView.findViewById(R.id.ds_main_progress);
        mDsWebView = mRootView.findViewById(R.id.ds_webview_main);
        mDsWebView.getSettings().setJavaScriptEnabled(true);
        mDsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 only the bar moves. At 100 both the bar and the default image are set
                // to GONE, and nothing here shows them again on later loads.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                } else {
                    defaultImg.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // With no stored token the default "" is used, and the URL ends in access_token= with
        // nothing after it.
        String token = (String) SPUtils.get(getActivity(), "TOKEN", "");
        mDsWebView.loadUrl(UrlConfig.getUrlDriver() + "?access_token=" + token);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void onViewClick(View v) {
    }

    /**
     * 网页能后退时在网页内后退并返回 true
     */
    public boolean canNotBack() {
        // mDsWebView is null until initView has run, and in that case the method returns false
        // without touching the page.
        if (mDsWebView != null && mDsWebView.canGoBack()) {
            mDsWebView.goBack();
            return true;
        }
        return false;
    }
}

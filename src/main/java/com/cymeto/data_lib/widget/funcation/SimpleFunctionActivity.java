/*
 * Hosts a JsBridge web view that loads the page URL passed in the "bundle" intent extra, and gives
 * the page native handlers that it calls by name. initView reads the bundle, registers a
 * connectivity receiver and loads the URL, then initWebView sets up the web settings, a chrome
 * client for progress and file choosing, an error-reporting client and every handler. The handlers
 * move strings between the page and SPUtils preferences, post EventBus events, or navigate through
 * the view model. A page file input stores its pending ValueCallback in a field and opens
 * SelectPictureDialog or a chooser; onActivityResult later delivers the chosen Uris and clears
 * that field. The bundle must be present, because initView, initData and getStatusBarColor all
 * read it.
 */
package com.cymeto.data_lib.widget.funcation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cymeto.data_lib.R;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.BeachJump;
import com.cymeto.data_lib.bean.H5Data;
import com.cymeto.data_lib.bean.JumpInfo;
import com.cymeto.data_lib.bean.LoginResponse;
import com.cymeto.data_lib.bean.MapCarInfo;
import com.cymeto.data_lib.bean.RefreshFunctionListEvent;
import com.cymeto.data_lib.bean.VideoChannel;
import com.cymeto.data_lib.widget.dialog.SelectPictureDialog;
import com.turam.base.BaseActivity;
import com.turam.base.BaseApplication;
import com.turam.base.http.ReLogin;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.NetWorkUtils;
import com.turam.base.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The viewModel comes from the base class with FuncationViewModel as its type; this class uses its
 * dialogVM to show or hide the loading dialog, plus its router navigation and its send and
 * gotoAbnormalShift calls.
 */
public class SimpleFunctionActivity extends BaseActivity<FuncationViewModel> {


    /**
     * 权限相关
     **/
    public String[] saveData = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,};
    /**
     * Both arrays are passed whole to EasyPermissions.hasPermissions, so a check passes only when
     * every listed permission is granted; request code 161 is used for every request made here.
     */
    public String[] camera = {Manifest.permission.CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,};
    /**
     * Set only for the live-video page: the page URL with "%s" appended, so String.format can
     * append a channel id; URL X becomes X%s, and formatting it with 3 gives X3.
     */
    String baseUrl = "";
    List<VideoChannel> channelList = new ArrayList<>();
    PopupWindow popupWindow = null;
    NetWorkBroadcastReceiver receivers;
    Bundle bundle;
    /**
     * Every bridge handler below is registered on this view, and every native-to-page call goes
     * out through callHandler on it.
     */
    private BridgeWebView mDsWebView;
    private boolean netWorkConnect;
    private String HOMEPAGE_URL;
    private String ONHANDLEERR_URL;
    /**
     * Chooses how openCamera builds the camera output target: a MediaStore insert on Q and above,
     * otherwise a file in app-specific storage.
     */
    private boolean isAndroidQ = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;       // 适配android 10
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Single-Uri callback filled by the openFileChooser overloads; onActivityResult answers it
     * once and then sets it to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Uri-array callback from onShowFileChooser; the dialog actions or onActivityResultAboveL
     * answer it, and the answering path sets it back to null afterwards.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ProgressBar mProgressBar;
    private String imageName;
    private static final int REQUEST_CODE_CAMERA = 10010;
    private static final int REQUEST_CODE_HK = 10011;
    private static final int REQUEST_CODE_IMAGE = 10012;
    /**
     * Every startActivityForResult call in this class uses this code, so onActivityResultAboveL
     * acts only on results that carry it.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    public static final int REQUEST_SELECT_FILE = 100;
    private RelativeLayout headerRl;
    private LinearLayout changChannelIdLl;
    private String mCameraImagePath;
    /**
     * Output Uri chosen by openCamera; it becomes the result when the camera app returns no data,
     * and it may be null.
     */
    private Uri mCameraUri;
    private SelectPictureDialog selectPictureDialog;
    /**
     * File Uri that onShowFileChooser builds from createImageStoragePath before it shows the
     * dialog; its path is also saved under the "imgUrl" preference.
     */
    private Uri uriForCamera;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_simple;
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void onViewClick(View view) {
        // The channel selector opens the popup; the back-header listener is set only for the
        // live-video page, in initView.
        if (view.getId() == R.id.chang_channel_id) {
            initPopupWindow();
        } else if (view.getId() == R.id.header_back) {
            finish();
        }
    }

    @Override
    protected void initView() {
        // A missing bundle makes the getString call below throw, so callers must always supply it.
        bundle = getIntent().getBundleExtra("bundle");
        registerNetReceiver();
        getIntent().getStringExtra("webView_Url");
        mProgressBar = findViewById(R.id.ds_main_progress);
        mDsWebView = findViewById(R.id.ds_webview_main);
        String webUrl = bundle.getString("WEBVIEW_URL");
        Log.e("url_load", "url_load: " + webUrl);
        // The live-video page shows carNo in the header and starts on channel 1, because the %s
        // template is formatted with 1.
        if (webUrl.contains("weixin/page/video_live_h5")) {
            TextView headerContentTv = findViewById(R.id.header_content);
            headerContentTv.setText(bundle.getString("carNo"));
            baseUrl = webUrl + "%s";
            webUrl = String.format(baseUrl, 1);
            findViewById(R.id.header_back).setOnClickListener(this);
        }
        mDsWebView.loadUrl(webUrl);

        // Pages whose URLs contain any of these fragments ask for camera and storage permission as
        // soon as they open, instead of waiting for a file input.
        if ((webUrl.contains("overtime") || webUrl.contains("vacate") || webUrl.contains("routineInspection")
                || webUrl.contains("Warranty") || webUrl.contains("accident-management") || webUrl.contains("PoliceStatisticsDriver"))) {
            if (!isHasCameraPermission()) {
                ActivityCompat.requestPermissions(this, camera, 161);
            }
        }
        // The popup is anchored to changChannelIdLl, so these views must be bound before
        // initPopupWindow can run.
        headerRl = findViewById(R.id.header_rl);
        changChannelIdLl = findViewById(R.id.chang_channel_id);
        changChannelIdLl.setOnClickListener(this);
        initWebView();
    }

    @Override
    public Integer getStatusBarColor() {
        // If the bundle or its URL is null, the exception is caught and the base class colour is
        // used.
        try {
            if (bundle.getString("WEBVIEW_URL").contains("weixin/page/video_live_h5"))
                return Color.BLACK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getStatusBarColor();
    }

    @Override
    protected void initData() {
        // Bundle.getBoolean returns false for a missing key, so the header stays hidden unless the
        // caller sets it.
        boolean isShowHeader = bundle.getBoolean("isShowHeader");
        headerRl.setVisibility(isShowHeader ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean isShowDialog() {
        return true;
    }

    public void initPopupWindow() {
        // The popup, its channel list and its adapter are built only once, on the first call;
        // later calls only show the same popup again.
        if (popupWindow == null) {
            View contentView = View.inflate(this, R.layout.pop_video, null);
            // A width of 300 is in pixels, because PopupWindow takes raw pixel sizes.
            popupWindow = new PopupWindow(contentView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setOutsideTouchable(true);
            RecyclerView recyclerView = contentView.findViewById(R.id.channel_rv);

            channelList.clear();
            // Eight fixed channels with ids "1" to "8", each labelled 通道 followed by its number.
            for (int i = 0; i < 8; i++) {
                channelList.add(new VideoChannel("" + (i + 1), "通道" + (i + 1)));
            }
            ChannelAdapter videoAdapter = new ChannelAdapter(channelList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // For example, position 2 gives id "3", and the page reloads with baseUrl
                    // formatted with "3". The loading dialog is shown until onProgressChanged
                    // reaches 100 and hides it.
                    String videoId = channelList.get(position).getChannelInd();
                    String webUrl = String.format(baseUrl, videoId);
                    mDsWebView.loadUrl(webUrl);
                    viewModel.dialogVM.setValue(true);
                    popupWindow.dismiss();
                }
            });
        }
        // Shown below the selector on every call, including the first.
        popupWindow.showAsDropDown(changChannelIdLl);
    }


    private File appDir;
    private Date date;
    private String timeString = "";
    private String TAG = "MainActivity";

    /**
     * 外部存储是否存在
     *
     * @return 是否存在sdcard
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a timestamped .jpg path in a fixed directory and creates that directory if it is
     * missing. It returns null when external storage is not mounted; Uri.fromFile(null) then
     * throws in onShowFileChooser, which catches it and returns false.
     */
    private File createImageStoragePath() {
        if (hasSdcard()) {
            appDir = new File("/sdcard/testImage/");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The yyyyMMddHHmmss pattern has one-second resolution, so two calls within the same
            // second produce the same file name.
            timeString = new SimpleDateFormat("yyyyMMddHHmmss").format(date = new Date());
            String fileName = timeString + ".jpg";
            return new File(appDir, fileName);
        } else {
            Log.e("sd", "is not load");
            return null;
        }
    }

    public boolean isHasCameraPermission() {
        return EasyPermissions.hasPermissions(this, camera);
    }

    public boolean isHasSaveDataPermission() {
        return EasyPermissions.hasPermissions(this, saveData);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSetting = mDsWebView.getSettings();
        //设置WebView缓存
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
        webSetting.setDefaultTextEncodingName("UTF8");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes every load go to the network, even though the application cache is
        // enabled below.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不读取缓存
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);//可以读取数据
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSavePassword(true);
        webSetting.setSupportZoom(true);//是否支持放大缩小
        webSetting.setBuiltInZoomControls(true);//显示加号缩小按钮
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        mDsWebView.setWebChromeClient(new WebChromeClient() {

            // These openFileChooser overloads have no @Override because they are not part of the
            // public WebChromeClient API. Each one stores mUploadMessage and opens an image-only
            // GET_CONTENT chooser.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                try {
                    mUploadCallbackAboveL = filePathCallback;
                    uriForCamera = Uri.fromFile(createImageStoragePath());
                    String imgUrl = uriForCamera.getPath();
                    // Saved in preferences so that onActivityResultAboveL can read this path back
                    // when the picker returns no data string.
                    SPUtils.put(SimpleFunctionActivity.this.getApplicationContext(), "imgUrl", imgUrl);
                    showSelectPictureDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100, the bar follows progress. At 100, the bar and the loading dialog are
                // hidden, and any list saved earlier by native_saveFunctionList is sent to the
                // page through js_getFunctionList.
                progress = newProgress;
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    viewModel.dialogVM.setValue(false);
                    String list = (String) SPUtils.get(SimpleFunctionActivity.this, "FunctionList", "");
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


        mDsWebView.setWebViewClient(new BridgeWebViewClient(mDsWebView) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The isError flag lets startError run only for the first failure reported while
                // the flag stays set, so repeated errors do not restart the error path.
                if (!isError) {
                    isError = true;
                    isLoadSuccess = false;
                    Log.e("sa1", "error");
                    startError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel aborts the load on any SSL error, and the same error path as a network
                // failure then runs.
                handler.cancel();

                super.onReceivedSslError(view, handler, error);
                if (!isError) {
                    isError = true;
                    isLoadSuccess = false;
                    Log.e("sf1", "error");
                    startError();
                }
            }
        });
        mDsWebView.registerHandler("native_goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Goes back through web history first and closes the activity only when there is
                // none left.
                if (mDsWebView.canGoBack()) {
                    mDsWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        mDsWebView.registerHandler("native_editCommonUseComplete", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Other screens that subscribe to this event can then reload their function list.
                EventBus.getDefault().post(new RefreshFunctionListEvent());
            }
        });
        mDsWebView.registerHandler("native_saveFunctionList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The stored string is sent back to the page through js_getFunctionList each time
                // a later page load reaches 100 percent.
                SPUtils.put(SimpleFunctionActivity.this, "FunctionList", data);
            }
        });
        // native_pushNextVCOfParameter
        mDsWebView.registerHandler("native_pushNextVCOfParameter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MapCarInfo carInfo = GsonUtil.gsonToBean(data, MapCarInfo.class);
                // The parsed object is used only when the raw JSON contains the marker text 班次;
                // other payloads are ignored.
                if (data.contains("班次")) {
                    viewModel.gotoAbnormalShift(carInfo);
                }
            }
        });
        // 获取用户信息
        mDsWebView.registerHandler("native_getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When no user info is stored, the page's own data string is the default and is
                // parsed instead. The result is serialised back to JSON for the page.
                String userInfo = (String) SPUtils.get(SimpleFunctionActivity.this, "PING_YANG_USER_INFO", data);
                LoginResponse loginResponse = GsonUtil.gsonToBean(userInfo, LoginResponse.class);
                if (loginResponse != null) loginResponse.getBasic_info();
                String str = GsonUtil.toJson(loginResponse);
                function.onCallBack(str);
            }
        });

        mDsWebView.registerHandler("native_calltokenerr", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Clears the stored login info and posts ReLogin for a subscriber to handle;
                // native_calltokenoverdue also clears it, but navigates to the login route
                // directly.
                SPUtils.put(BaseApplication.getBaseApplication(), "PING_YANG_LOGIN_INFO", "");
                EventBus.getDefault().post(new ReLogin());
            }
        });

        // native_calltokenoverdue
        mDsWebView.registerHandler("native_calltokenoverdue", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SPUtils.put(SimpleFunctionActivity.this, "PING_YANG_LOGIN_INFO", "");
                viewModel.intentByRouter("/login/LoginActivity");
            }
        });
        // native_GetCarInfo
        mDsWebView.registerHandler("native_GetCarInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns the stored car info, or an empty string when none is saved; the page's
                // argument is only logged.
                String carInfo = (String) SPUtils.get(BaseApplication.getBaseApplication(), "H5_CAR_INFO", "");
                function.onCallBack(carInfo);
                Log.e(TAG, "native_GetCarInfo: " + data);
            }
        });

        mDsWebView.registerHandler("native_GetAPPInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's data string is used as the preference key, so the page can read any
                // stored entry; a missing key returns an empty string.
                String phone = SPUtils.get(SimpleFunctionActivity.this, data, "").toString();
                function.onCallBack(phone);
            }
        });
        mDsWebView.registerHandler("app_version", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Sends back the versionName, or an empty string if the package lookup fails.
                function.onCallBack(packageCode(SimpleFunctionActivity.this));
            }
        });

        // native_SetInfoToAPP
        mDsWebView.registerHandler("native_SetInfoToAPP", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload must parse as H5Data, and its key and value are stored directly in
                // preferences; a null payload is skipped.
                if (data != null) {
                    H5Data h5Data = GsonUtil.gsonToBean(data, H5Data.class);
                    SPUtils.put(SimpleFunctionActivity.this, h5Data.getKey(), h5Data.getValue());
                }
                Log.e(TAG, "native_SetInfoToAPP: " + data);
            }
        });


        mDsWebView.registerHandler("notificationOfDataChanges", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Sends the payload straight back to the page's updateTheCache handler, so the
                // page can refresh its cached data when notified of a change.
                mDsWebView.callHandler("updateTheCache", data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });

        mDsWebView.registerHandler("native_pushNextVC", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When the payload contains the marker text 待办, it is parsed as BeachJump and
                // handed to viewModel.send together with the page callback. Otherwise a new
                // instance of this activity opens on the common URL for the path; for path p and
                // token t, the URL is UrlConfig.getCommonUrl("p") + "?access_token=t".
                if (data.contains("待办")) {
                    BeachJump info = GsonUtil.gsonToBean(data, BeachJump.class);
                    viewModel.send(SimpleFunctionActivity.this, info.getPath(), function);
                } else {
                    JumpInfo info = GsonUtil.gsonToBean(data, JumpInfo.class);
                    String token = (String) SPUtils.get(BaseApplication.getBaseApplication(), "TOKEN", "");
                    // This local bundle shadows the field; it only carries the URL to the new
                    // activity.
                    Bundle bundle = new Bundle();
                    bundle.putString("WEBVIEW_URL", UrlConfig.getCommonUrl(info.getPath()) + "?access_token=" + token);
                    viewModel.intentByRouter("/simple/SimpleFunctionActivity", bundle);
                }
            }
        });


    }

    /**
     * Returns the app's versionName, or an empty string when NameNotFoundException is caught.
     */
    public static String packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public Boolean useEventBus() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and passed to the page's clickBack handler. The activity
        // closes only when the page calls native_goBack with no history left, or when the header
        // back button is pressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            mDsWebView.callHandler("clickBack", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showSelectPictureDialog() {
        // Created once and made non-cancelable, so the user has to pick one of its three actions;
        // each action answers or hands over mUploadCallbackAboveL.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
            selectPictureDialog.setCancelable(false);
            selectPictureDialog.setClickListener(new SelectPictureDialog.SelectPictureDialogClicklistener() {
                @Override
                public void onTakePicture() {
                    // Without permission, the code asks for it and answers the callback at once
                    // with an empty array, so the page's file input is not left waiting.
                    if (!isHasCameraPermission()) {
                        ActivityCompat.requestPermissions(SimpleFunctionActivity.this, camera, 161);
                        mUploadCallbackAboveL.onReceiveValue(new Uri[0]);
                    } else {
                        Intent cameraIntent = openCamera();
                        startActivityForResult(cameraIntent, FILECHOOSER_RESULTCODE);
                    }
                }

                @Override
                public void onSelectPicture() {
                    // Picking from the gallery also needs the whole camera array, which includes
                    // the storage permissions.
                    if (!isHasCameraPermission()) {
                        ActivityCompat.requestPermissions(SimpleFunctionActivity.this, camera, 161);
                        mUploadCallbackAboveL.onReceiveValue(new Uri[0]);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // GET_CONTENT limited to images; the result comes back under
                        // FILECHOOSER_RESULTCODE like the camera's.
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                    }
                }

                @Override
                public void onCancel() {
                    // An empty array tells WebView that nothing was chosen, and clearing the field
                    // stops a second answer.
                    mUploadCallbackAboveL.onReceiveValue(new Uri[0]);
                    mUploadCallbackAboveL = null;
                }
            });
        }
        selectPictureDialog.show();
    }

    private Intent openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri uri = null;
            if (isAndroidQ) {
                uri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, "com.company.erp.fileprovider", photoFile);
                    } else {
                        uri = Uri.fromFile(photoFile);
                    }
                }
            }
            mCameraUri = uri;
            // The write grant lets the camera app write into the content Uri; when uri is null,
            // the camera decides where the picture goes.
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        return intent;
    }

    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Inserts an empty row into the external or internal image table; the returned Uri
            // becomes the camera output and may be null.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private File createImageFile() throws IOException {
        // The stamp has no extension, for example a 15-character name in yyyyMMdd_HHmmss form,
        // inside the app's Pictures directory.
        @SuppressLint("SimpleDateFormat") String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File tempFile = new File(storageDir, timeStamp);
        // Returns null when the storage that holds the file is not mounted; openCamera then sends
        // no output Uri.
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
            return null;
        }
        return tempFile;
    }

    //转换图片文件路径
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data && resultCode == RESULT_OK) {
            data.getData();
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "cymeto/h5" + imageName + ".jpg"));
        } else if (requestCode == REQUEST_CODE_IMAGE) {
            data.getData();
        }
        // Nothing is waiting, so there is nobody to deliver the result to.
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
            return;
        }
        // The result is null when the user cancels or no intent comes back; the single-Uri
        // callback treats null as no file.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        // The array callback takes priority; only one of the two callbacks is answered for each
        // result.
        if (mUploadCallbackAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadCallbackAboveL) {
                return;
            }

            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                // Because && binds tighter than ||, this branch runs when data is null or when it
                // has neither a data string nor clip data. That is what a camera with EXTRA_OUTPUT
                // returns, so the saved mCameraUri is delivered.
                if (data == null || data.getDataString() == null && data.getClipData() == null) {
                    results = new Uri[]{mCameraUri};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // With no data string, the path saved under "imgUrl" is resolved through
                    // MediaStore. When that succeeds, the path of the resulting content Uri
                    // replaces any clip results below.
                    if (dataString == null) {
                        String imgUrl = (String) SPUtils.get(getApplicationContext(), "imgUrl", "");
                        String path = uriForCamera.getPath();
                        Uri contentUri = getImageContentUri(getApplicationContext(), new File(imgUrl));
                        dataString = contentUri == null ? null : contentUri.getPath();
                    }
                    if (clipData != null) {
                        // One Uri per clip item, for example three items from a multi-select give
                        // an array of length 3.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A data string overrides the clip array, so the result is a single Uri.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // A non-OK result delivers null, which WebView treats as a cancel; the field is then
            // cleared so later results are ignored.
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    class NetWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On each connectivity change, the page reloads only if the device is connected and
            // the last load did not succeed, that is, after one of the error handlers cleared
            // isLoadSuccess.
            netWorkConnect = NetWorkUtils.isNetWorkConnect(context);
            Log.i("fgdssd", "onReceive: " + netWorkConnect);
            if (netWorkConnect) {
                if (!isLoadSuccess) {
                    if (mDsWebView != null)
                        mDsWebView.reload();
                }
            }
        }
    }

    public void registerNetReceiver() {
        receivers = new NetWorkBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered once in initView, which is what the single unregisterReceiver call in
        // onDestroy relies on.
        registerReceiver(receivers, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no broadcast reaches the web view after the
        // activity is torn down.
        unregisterReceiver(receivers);
        super.onDestroy();
    }
}

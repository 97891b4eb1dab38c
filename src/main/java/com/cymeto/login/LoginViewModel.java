/*
 * Handles a login response. saveUserCompanyInfo parses the JSON and stores the token, its expiry
 * and the ids through SPUtils. On the io thread it then marks stored users logged out and inserts
 * this one as logged in. Back on the main thread it publishes the user, routes to the main screen
 * and finishes the login screen if that is the current activity. openAgreement is static so
 * SettingViewModel can open the same page.
 */
package com.cymeto.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.LoginResponse;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.turam.base.BaseApplication;
import com.turam.base.BaseViewModel;
import com.turam.base.http.RxManager;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;

import io.reactivex.Observable;

public class LoginViewModel extends BaseViewModel {

    public MutableLiveData<UserInfo> userInfoMutableLiveData = new MutableLiveData<>();

    /**
     * 保存登录返回信息，保存用户为已登录，然后进入首页并关闭登录页
     */
    public void saveUserCompanyInfo(String data) {
        LoginResponse response = GsonUtil.gsonToBean(data, LoginResponse.class);
        // If parsing yields null or basic_info is missing, nothing is stored and no screen opens.
        if (response == null || response.getBasic_info() == null) {
            return;
        }
        Context context = BaseApplication.getBaseApplication();
        // A missing expires_in counts as 0, so TOKEN_TIME becomes the login second itself.
        int expiresIn = response.getExpires_in() == null ? 0 : response.getExpires_in();
        SPUtils.put(context, "PING_YANG_USER_INFO", data);
        SPUtils.put(context, "TOKEN", response.getAccess_token() == null ? "" : response.getAccess_token());
        // token 过期时间（秒）
        SPUtils.put(context, "TOKEN_TIME", (int) (System.currentTimeMillis() / 1000) + expiresIn);
        SPUtils.put(context, "USER_ID", response.getBasic_info().getUser_id());
        SPUtils.put(context, "DRIVER_ID", response.getDriver_id() == null ? 0 : response.getDriver_id());
        SPUtils.put(context, "JG_USER_NAME", response.getJg_user_name() == null ? "" : response.getJg_user_name());

        // basic_info 与 UserInfo 字段同名
        UserInfo userInfo = GsonUtil.gsonToBean(GsonUtil.toJson(response.getBasic_info()), UserInfo.class);
        // driver_id sits at the top level of the response, not in basic_info, so it is copied
        // after the conversion.
        userInfo.driver_id = response.getDriver_id();
        userInfo.setIsLogin(1);
        userInfo.setLoginTime(System.currentTimeMillis());
        UserDao userDao = DBCore.getInstance(context).getUserDao();
        RxManager.getInstance().subscribe(Observable.fromCallable(() -> {
            // logoutAll runs before insertUser, so the new row's isLogin of 1 is set after the
            // logout and is not cleared by it.
            userDao.logoutAll();
            userDao.insertUser(userInfo);
            return userInfo;
        }), user -> {
            userInfoMutableLiveData.setValue(user);
            // The current activity is finished only when it is a LoginActivity; a login started
            // from any other screen leaves that screen open behind MainActivity.
            Activity login = BaseApplication.activity;
            intentByRouter("/main/MainActivity");
            if (login instanceof LoginActivity) {
                login.finish();
            }
        });
    }

    public void gotoXy(String data) {
        openAgreement(this);
    }

    /**
     * 用户协议页（设置页共用）
     */
    public static void openAgreement(BaseViewModel viewModel) {
        Bundle bundle = new Bundle();
        // The URL goes in the bundle under WEBVIEW_URL. intentByRouter nests that bundle under the
        // "bundle" extra, where the SimpleFunctionActivity screen reads it.
        bundle.putString("WEBVIEW_URL", UrlConfig.getUrlUseXyTest());
        viewModel.intentByRouter("/simple/SimpleFunctionActivity", bundle);
    }
}

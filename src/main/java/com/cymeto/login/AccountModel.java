/*
 * Reads and edits the logged-in user record through UserDao. Each database call runs on
 * RxManager's io thread, and results arrive on the main thread. getUserInfo posts the user, or an
 * empty UserInfo when none is logged in, to userInfoLiveData. saveUserInfo merges a JSON object of
 * changed fields over the stored user and writes it back.
 */
package com.cymeto.login;

import androidx.lifecycle.MutableLiveData;

import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.turam.base.BaseApplication;
import com.turam.base.BaseViewModel;
import com.turam.base.http.RxManager;

import io.reactivex.Observable;

import java.util.Map;

public class AccountModel extends BaseViewModel {

    private final MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();

    public MutableLiveData<UserInfo> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    private UserDao userDao() {
        return DBCore.getInstance(BaseApplication.getBaseApplication()).getUserDao();
    }

    /**
     * 读取当前登录用户
     */
    public void getUserInfo() {
        RxManager.getInstance().subscribe(Observable.fromCallable(() -> {
            UserInfo user = userDao().findLoginUser();
            // An empty UserInfo instead of null, so observers of userInfoLiveData always receive
            // an object.
            return user == null ? new UserInfo() : user;
        }), userInfoLiveData::setValue);
    }

    /**
     * 页面修改的字段合并进当前登录用户并保存
     */
    public void saveUserInfo(String data) {
        RxManager.getInstance().subscribe(Observable.fromCallable(() -> {
            UserInfo user = userDao().findLoginUser();
            if (user == null) {
                // With no logged-in user nothing is written; the false result goes to an empty
                // consumer.
                return false;
            }
            Gson gson = new Gson();
            // Example: stored {"user_id":7,"x":"A"} and data {"x":"B","y":1} merge to
            // {"user_id":7,"x":"B","y":1}. Keys in data replace or add fields; stored fields not
            // named in data keep their values. Malformed data throws, and RxManager only prints
            // the error.
            JsonObject merged = gson.toJsonTree(user).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : gson.fromJson(data, JsonObject.class).entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
            UserInfo changed = gson.fromJson(merged, UserInfo.class);
            // The written record always carries the stored user's id, even when data had its own
            // user_id key.
            changed.setUser_id(user.getUser_id());
            userDao().updateUsers(changed);
            return true;
        }), saved -> {
        });
    }
}

/*
 * Loads the logged-in user from the local database when created, then fetches the vehicle and line
 * trees for that user. Each raw JSON response is cached in the SearchResource table, one row per
 * user and command. The user is exposed through getUser() and a newer app version through
 * mAppVersionLiveData, with navigation for logout and the account web page. The userInfo field is
 * shared state: it stays null until the startup lookup finds a user, and saveLineInfo,
 * insertOrUpate, logout and intentAccount all read it.
 */
package com.cymeto.dispatch.viewmodel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.AppVersion;
import com.cymeto.data_lib.bean.VersionResponse;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.SearchResourceDao;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.data_lib.db.dao.VehicleInfoDao;
import com.cymeto.data_lib.db.tab.SearchResource;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.dispatch.DispatchApplication;
import com.cymeto.dispatch.model.MainModel;
import com.turam.base.BaseApplication;
import com.turam.base.BaseFragment;
import com.turam.base.BaseViewModel;
import com.turam.base.http.HttpCallBack;
import com.turam.base.http.HttpEngine;
import com.turam.base.http.RxManager;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.ToastUtils;
import com.turam.base.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainViewModel extends BaseViewModel {
    private MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();
    public MutableLiveData<AppVersion> mAppVersionLiveData = new MutableLiveData<>();
    UserInfo userInfo = null;
    MainModel mainModel = null;
    VehicleInfoDao vehicleInfoDao;
    /**
     * Holds the rows found by the latest vehicle-tree lookup in insertOrUpate; an empty or null
     * list means that save inserts rather than updates.
     */
    List<SearchResource> get_safe_vehtree = null;
    private UserDao userDao;
    private SearchResourceDao searchResourceDao;
    private List<BaseFragment> fragmentList = new ArrayList<>();
    Context context = null;
    public String role;

    public MutableLiveData<UserInfo> getUser() {
        return userInfoLiveData;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mainModel = new MainModel();
        Context baseApplication = DispatchApplication.getBaseApplication();
        userDao = DBCore.getInstance(baseApplication).getUserDao();
        vehicleInfoDao = DBCore.getInstance(baseApplication).getVehicleInfoDao();
        searchResourceDao = DBCore.getInstance(baseApplication).getSearchResourceDao();


        // The source emits the user only when findLoginUser returns one; a missing user or a
        // thrown exception ends the stream with onComplete alone, so the consumer never runs and
        // userInfo stays null.
        RxManager.getInstance().subscribe(new Observable<UserInfo>() {
            @Override
            protected void subscribeActual(Observer<? super UserInfo> flowableEmitter) {
                try {
                    UserInfo user = userDao.findLoginUser();
                    if (user != null) flowableEmitter.onNext(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flowableEmitter.onComplete();
            }
        }, new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfoEntity) throws Exception {
                if (userInfoEntity != null) {
                    // userInfo is assigned before the two requests because saveLineInfo passes the
                    // field, not the argument, and insertOrUpate reads its user id when the
                    // responses arrive.
                    userInfo = userInfoEntity;
                    saveLineInfo();
                    initCarInfo(userInfo);
                    initRole(userInfoEntity.getIs_manager());
                    Log.e("UserInfo","accept: "+ GsonUtil.toJson(userInfoEntity));
                    userInfoLiveData.setValue(userInfoEntity);
                }
            }
        });
    }

    private void initCarInfo(UserInfo userInfo) {
        // The vehicle-tree response is cached as type 1; failures are ignored, leaving any
        // previously cached row as it was.
        mainModel.getVehTree(userInfo, new HttpCallBack<String>() {
            @Override
            public void success(String s) {

                Log.e("getVehTree", "" + System.currentTimeMillis());
                insertOrUpate(s, 1);
            }

            @Override
            public void fail(String code, String msg) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Only 1 marks a manager; any other value, such as 0 or 2, yields the ordinary-user label.
     */
    void initRole(int isManager) {
        if (isManager != 1) {
            role = "普通用户";
        } else {
            role = "管理员";
        }
    }


    /**
     * When a user is loaded, the stored record is marked logged out with the current time and
     * every cached vehicle row is removed; the jump to the login screen happens in all cases and
     * is issued without waiting for that database work.
     */
    public void logout() {
        if (userDao != null && userInfo != null) {
            RxManager.getInstance().subscribe(new Observable<Object>() {
                                                  @Override
                                                  protected void subscribeActual(Observer<? super Object> flowableEmitter) {
                                                      try {
                                                          userInfo.setIsLogin(0);
                                                          userInfo.setLoginTime(System.currentTimeMillis());
                                                          userDao.updateUsers(userInfo);
                                                          vehicleInfoDao.deleteAll();
                                                      } catch (Exception e) {
                                                          e.printStackTrace();
                                                      }
                                                  }
                                              }, new Consumer<Object>() {
                                                  @Override
                                                  public void accept(Object userInfoEntity) throws Exception {

                                                  }
                                              }
            );
        }
        intentByRouter("/login/LoginActivity");
    }

    /**
     * Does nothing until a user is loaded; the account page URL is the UrlConfig template filled
     * with fixed service host values and numbers, passed to the account activity under
     * WEBVIEW_URL.
     */
    public void intentAccount() {
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("WEBVIEW_URL", String.format(UrlConfig.getUrlAccount(),
                    "http://203.0.113.70:7221/service.aspx",
                    "203.0.113.74",
                    33554909, 0));
            intentByRouter("/login/AccountActivity", bundle);
        }
    }

    /**
     * Upserts the raw response for the current user: type 1 stores it under the command
     * get_safe_vehtree, type 2 under get_line_tree_for_app, and any other type writes nothing but
     * still emits. The first matching row is reused and overwritten, otherwise a new row is built;
     * for example, the first vehicle-tree response for user 7 inserts a row, and the next one
     * updates that same row's result.
     */
    public void insertOrUpate(String response, int type) {
        RxManager.getInstance().subscribe(new Observable<String>() {
            @Override
            protected void subscribeActual(Observer<? super String> flowableEmitter) {
                if (type == 1) {
                    get_safe_vehtree = searchResourceDao.findListByUserIdAndCmd(userInfo.getUser_id(), "get_safe_vehtree");
                    SearchResource searchResource;
                    if (Utils.isListEmpty(get_safe_vehtree)) {
                        searchResource = new SearchResource();
                    } else {
                        searchResource = get_safe_vehtree.get(0);
                    }
                    searchResource.setCmd("get_safe_vehtree");
                    searchResource.setResult(response);
                    searchResource.setUser_id(userInfo.getUser_id());
                    // The emptiness check is repeated so a row built as new is inserted and a
                    // reused row is updated, never the other way round.
                    if (Utils.isListEmpty(get_safe_vehtree)) {
                        searchResourceDao.insertSearchResource(searchResource);
                    } else {
                        searchResourceDao.update(searchResource);
                    }
                } else if (type == 2) {

                    List<SearchResource> get_line_tree_for_app = searchResourceDao.findListByUserIdAndCmd(userInfo.getUser_id(), "get_line_tree_for_app");
                    SearchResource searchResource;
                    if (Utils.isListEmpty(get_line_tree_for_app)) {
                        searchResource = new SearchResource();
                    } else {
                        searchResource = get_line_tree_for_app.get(0);
                    }
                    searchResource.setCmd("get_line_tree_for_app");
                    searchResource.setResult(response);
                    searchResource.setUser_id(userInfo.getUser_id());
                    if (Utils.isListEmpty(get_line_tree_for_app)) {
                        searchResourceDao.insertSearchResource(searchResource);
                    } else {
                        searchResourceDao.update(searchResource);
                    }
                }

                flowableEmitter.onNext("结束");
                flowableEmitter.onComplete();
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {

            }
        });

    }

    /**
     * Requests the line tree for the current userInfo and caches it as type 2 on success; a
     * failure shows the server's code and message in a toast instead.
     */
    public void saveLineInfo() {
        mainModel.getLineInfo(userInfo, new HttpCallBack<String>() {
            @Override
            public void success(String s) {
                insertOrUpate(s, 2);

            }

            @Override
            public void fail(String code, String msg) {
                ToastUtils.showShort(BaseApplication.getBaseApplication(), "code = " + code + " msg=" + msg);
            }
        });
    }

    /**
     * Fetches the latest version record and publishes it only when the installed versionCode is
     * lower. For example, installed 5 against latest 7 posts it, while 7 against 7 posts nothing.
     * Parsing problems such as a missing content object surface as RuntimeException and are
     * swallowed, as is a package lookup failure, leaving the LiveData unchanged.
     */
    public void requestVersion() {
        String urlCheckUpdate = UrlConfig.getAppVersionUrl();

        HttpEngine.getInstance().request(1, urlCheckUpdate, null, new HttpCallBack<String>() {
            @Override
            public void success(String s) {
                Context context = BaseApplication.getBaseApplication();
                try {
                    VersionResponse alertBean = GsonUtil.gsonToBean(s, VersionResponse.class);
                    AppVersion infoBean = alertBean.getContent();

                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    int needCode = infoBean.getNewsVersion();//最新版本号
                    if (versionCode < needCode) {
                        mAppVersionLiveData.setValue(infoBean);
                    }
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(String code, String msg) {
            }
        });
    }

    public void requestVehTree() {

    }

}

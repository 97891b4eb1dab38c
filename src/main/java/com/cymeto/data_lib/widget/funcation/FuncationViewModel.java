/*
 * Turns a jump request into the address of a web page and opens a native screen that shows it,
 * passing the address in a Bundle under the key WEBVIEW_URL. gotoAbnormalShift fills a URL
 * template with fixed service settings and hands it to intentByRouter with a route path. send maps
 * an object id to a page path, adds the shared prefix and the stored access token, and starts a
 * new SimpleFunctionActivity itself. onCreate fetches the database access objects from the DBCore
 * singleton once per view model.
 */
package com.cymeto.data_lib.widget.funcation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cymeto.data_lib.UrlConfig;
import com.cymeto.data_lib.bean.BeanJumpContent;
import com.cymeto.data_lib.bean.ErpRouterBean;
import com.cymeto.data_lib.bean.MapCarInfo;
import com.cymeto.data_lib.bean.MessageContent;
import com.cymeto.data_lib.db.DBCore;
import com.cymeto.data_lib.db.dao.SearchResourceDao;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.data_lib.db.dao.VehicleInfoDao;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.turam.base.BaseApplication;
import com.turam.base.BaseFragment;
import com.turam.base.BaseViewModel;
import com.turam.base.utils.GsonUtil;
import com.turam.base.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class FuncationViewModel extends BaseViewModel {

    UserInfo userInfo = null;

    private List<BaseFragment> fragmentList = new ArrayList<>();
    Context context = null;
    public String role;

    private UserDao userDao;
    VehicleInfoDao vehicleInfoDao;
    private SearchResourceDao searchResourceDao;

    @Override
    protected void onCreate() {
        super.onCreate();
        Context baseApplication = BaseApplication.getBaseApplication();
        userDao = DBCore.getInstance(baseApplication).getUserDao();
        vehicleInfoDao = DBCore.getInstance(baseApplication).getVehicleInfoDao();
        searchResourceDao = DBCore.getInstance(baseApplication).getSearchResourceDao();
    }

    public void gotoAbnormalShift(MapCarInfo mapCarInfo) {
        Bundle bundle = new Bundle();
        String path = mapCarInfo.getPath();
        String url = UrlConfig.getCommonUrl(path);
        // The template from getCommonUrl is filled with four fixed arguments in order;
        // String.format throws if the template asks for more arguments or for a type these values
        // do not have.
        String webUrl = String.format(url, "http://203.0.113.10:7221/service.aspx", "203.0.113.20",
                "33554909", 0);

        // The query is added with a leading '?', so the template is expected to carry none, and
        // getParameter() must be non-null or this line throws.
        webUrl += "?vehicle_code=" + mapCarInfo.getParameter().getVehicle_code() + "&vehicle_id=" + mapCarInfo.getParameter().getId();
        bundle.putString("WEBVIEW_URL", webUrl);
        intentByRouter("/abnormal/AbnormalShiftActivity", bundle);
    }

    /**
     * Maps object_id to a page path and opens it in a new SimpleFunctionActivity. Ids 10 and 50,
     * 2000 with a type other than 0, and any id not listed, return without opening anything.
     * callBackFunction is never called.
     */
    public void send(SimpleFunctionActivity simpleFunctionActivity, BeanJumpContent beanJumpContent, CallBackFunction callBackFunction) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String webUrl = "";
        ErpRouterBean erpRouterBean = new ErpRouterBean();
        Context context = BaseApplication.getBaseApplication();
        // The token is read from shared preferences on every call, so a token stored after login
        // is picked up without recreating the view model.
        String token = (String) SPUtils.get(context, "TOKEN", "");

        // Concatenation turns the id and type into text for ErpRouterBean, the reduced payload
        // sent for ids 20, 21, 1000 and 1010; other branches send the full BeanJumpContent or, for
        // 1050, a MessageContent holding only detail_id.
        erpRouterBean.setDetail_id("" + beanJumpContent.getDetail_id());
        erpRouterBean.setDoc_type("" + beanJumpContent.getType());

        if (beanJumpContent.getObject_id() == 105) {// 工资单
            webUrl = "wage?detaile=" + GsonUtil.toJson(beanJumpContent);

        } else if (beanJumpContent.getObject_id() == 10) {
            return;
        } else if (beanJumpContent.getObject_id() == 20 ||
                beanJumpContent.getObject_id() == 21) {//审批
            // Ids 20 and 21 share one page and are told apart only by the type value, which
            // repeats the object id.
            webUrl = "Bus-ExaminationApproval?detaile=" + GsonUtil.toJson(erpRouterBean) + "&type=" + beanJumpContent.getObject_id();
        } else if (beanJumpContent.getObject_id() == 30) {
            webUrl = "Document_Detaile?detail_id=" + beanJumpContent.getDetail_id() + "&doc_type=1";
        } else if (beanJumpContent.getObject_id() == 40) {
            webUrl = "Document_Detaile?detail_id=" + beanJumpContent.getDetail_id() + "&doc_type=2";
        } else if (beanJumpContent.getObject_id() == 50) {
            return;
        } else if (beanJumpContent.getObject_id() == 10002) {// 日志详情
            webUrl = "logDetails?detaile=" + GsonUtil.toJson(beanJumpContent);
        } else if (beanJumpContent.getObject_id() == 1000) { //请销假申请
            webUrl = "leave?detaile=" + GsonUtil.toJson(erpRouterBean);
        } else if (beanJumpContent.getObject_id() == 1010) { //加班申请
            webUrl = "workOvertime?detaile=" + GsonUtil.toJson(erpRouterBean);
        } else if (beanJumpContent.getObject_id() == 2000) {
            // Calling equals on the constant means a null type returns here instead of throwing.
            if (!"0".equals(beanJumpContent.getType())) return;
            webUrl = "carState?detaile=" + GsonUtil.toJson(beanJumpContent) + "&type=1";
        } else if (beanJumpContent.getObject_id() == 1050) {// 驾驶员日常表现
            MessageContent messageContent = new MessageContent();
            messageContent.setDetail_id(beanJumpContent.getDetail_id() + "");
            webUrl = "routineDetails?detaile=" + GsonUtil.toJson(messageContent);
        } else {
            return;
        }
        // The common prefix is applied only after a path has been chosen.
        webUrl = UrlConfig.getCommonUrl(webUrl);
        // Every path chosen above already holds a '?' query, so the token is joined with '&': for
        // id 30 and detail 7 the path is Document_Detaile?detail_id=7&doc_type=1, then the prefix
        // is applied, then &access_token= and the token are added.
        webUrl += "&access_token=" + token;
        bundle.putString("WEBVIEW_URL", webUrl);
        intent.putExtra("bundle", bundle);
        // The bundle is nested under the extra named bundle, and the target is
        // SimpleFunctionActivity again, so each jump stacks a new page above the caller.
        intent.setClass(simpleFunctionActivity, SimpleFunctionActivity.class);

        simpleFunctionActivity.startActivity(intent);
    }
}

/*
 * Builds and sends the vehicle-tree and line-tree requests for a given user. Each call writes
 * fields into the shared paramContent object and wraps it with HttpConfig.getJsonParam under a
 * command name. It then adds server_id, user_id and isCompress to the wrapper's "head" object and
 * appends the whole JSON text to the base URL. The result goes to HttpEngine with the caller's
 * callback.
 */
package com.cymeto.dispatch.model;

import android.util.Log;

import com.cymeto.data_lib.config.HttpConfig;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.turam.base.http.HttpCallBack;
import com.turam.base.http.HttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class MainModel {
    /**
     * Reused across calls rather than rebuilt, so keys written by one request stay in it for the
     * next.
     */
    private JSONObject paramContent = null;

    public MainModel() {
        paramContent = new JSONObject();
    }

    public void getVehTree(UserInfo user, HttpCallBack<String> httpCallBack) {
        String url = HttpConfig.getUrlVehTree();
        try {
            initParamContent();
            // The value 1 replaces the "34" that initParamContent has just stored under the same
            // key.
            paramContent.put("i_type", 1);
            JSONObject jsonParam = HttpConfig.getJsonParam("get_safe_vehtree", paramContent);
            JSONObject jsonObject = (JSONObject) jsonParam.get("head");
            jsonObject.put("server_id", user.getServer_id());
            jsonObject.put("user_id", String.valueOf(user.getUser_id()));
            jsonObject.put("isCompress", false);
            // If any JSON step throws, the catch leaves url as the bare base address and the
            // request is still sent.
            url += jsonParam.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEngine.getInstance().request(1, url, null, httpCallBack);
    }

    private void initParamContent() {
        try {
            paramContent.put("i_type", "34");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getLineInfo(UserInfo user, HttpCallBack<String> httpCallBack) {
        String url = HttpConfig.getUrlLineTree();
        try {
            initParamContent();
            paramContent.put("i_type", 1);
            JSONObject jsonParam = HttpConfig.getJsonParam("get_line_tree_for_app", paramContent);
            JSONObject jsonObject = (JSONObject) jsonParam.get("head");
            jsonObject.put("server_id", user.getServer_id());
            jsonObject.put("user_id", String.valueOf(user.getUser_id()));
            jsonObject.put("isCompress", false);
            url += jsonParam.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("getLineTree", "" + System.currentTimeMillis());
        HttpEngine.getInstance().request(1, url, null, httpCallBack);
    }
}

/*
 * Supplies a service endpoint and wraps command payloads in a head/content JSON envelope. All six
 * endpoint getters return the same base plus ?req=, so requests differ only in what follows that
 * suffix.
 */
package com.cymeto.data_lib.config;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConfig {
    private static String BASE_URL = "http://203.0.113.10:7211/service.aspx";
    public static String WALK_TALK_BASE_URL = "http://www.gps.example/weixin/service.aspx?req=";

    public static String getUrlVehTree() {
        return getBaseUrl() + "?req=";
    }

    public static String getUrlLineTree() {
        return getBaseUrl() + "?req=";
    }

    public static String getUrlStationInfo() {
        return getBaseUrl() + "?req=";
    }

    public static String getUrlLineInfo() {
        return getBaseUrl() + "?req=";
    }

    public static String getUrlAnchor() {
        return getBaseUrl() + "?req=";
    }

    public static String getVisualizationInfo() {
        return getBaseUrl() + "?req=";
    }

    public static void setBaseUrl(String baseUrl) {
        // Stored exactly as given, with no suffix added.
        BASE_URL = baseUrl;
    }


    public static String getBaseUrl() {
        return BASE_URL;

    }


    public static JSONObject getJsonParam(String cmd, JSONObject json_content) {
        // json_out is created before any put, so on a JSONException the partly built object is
        // returned rather than null.
        JSONObject json_out = null;
        try {
            json_out = new JSONObject();
            JSONObject json_head = new JSONObject();
            // Resulting shape:
            // {"head":{"cmd":cmd,"user_id":...,"server_id":...},"content":json_content}.
            json_head.put("cmd", cmd);
            json_head.put("user_id", "33555424");
            json_head.put("server_id", "203.0.113.50");
            json_out.put("head", json_head);
            json_out.put("content", json_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_out;
    }

}

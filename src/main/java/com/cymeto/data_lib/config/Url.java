/*
 * Holds one set of API endpoint strings, each built from getBaseUrl() plus a fixed path when the
 * single instance is constructed.
 */
package com.cymeto.data_lib.config;

import com.cymeto.data_lib.UrlConfig;

public class Url {
    private Url() {
    }

    /**
     * Only isDebug() == 1 selects a different host; 0 and every other value give the same address.
     */
    public String getBaseUrl() {
        if (UrlConfig.isDebug() == 0) {
            return "http://203.0.113.40:5000";
        } else if (UrlConfig.isDebug() == 1) {
            return "http://203.0.113.30:8000";
        } else {
            return "http://203.0.113.40:5000";
        }
    }

    private static class SingletonHolder {
        private static final Url INSTANCE = new Url();
    }

    public static Url getInstance() {
        return Url.SingletonHolder.INSTANCE;
    }

    /**
     * 根据司机id，获取司机绑定车辆的信息以及所有车辆对应司机的信息
     */
    public String USER_COMPANY_LIST = getBaseUrl() + "/api/ERPWeb/SysPerson/GetListByApp";

    /**
     * 登录在线
     */
    public String API_ERPWEB_AUTH_SYSUSERONLINE = getBaseUrl() + "/api/ERPWeb/Auth/SysUserOnline";

    /**
     * 组织架构
     */
    public String API_ERPWEB_ORGANZATION_STRUCTURE = getBaseUrl() + "/api/ERPWeb/DataBase/GetFillDeptEmpTree";

    /**
     * 消息公告列表
     */
    public String API_ERPWEB_NOTICE_LIST = getBaseUrl() + "/api/ERPWeb/MessageCenter/List";

    /**
     * 消息公告阅读列表
     */
    public String API_ERP_WEB_NOTICE_READ_LIST = getBaseUrl() + "/api/ERPWeb/MessageCenter/ReadAllMessage";

    /**
     * 车辆信息
     */
    public String API_ERPWEB_VEHICLEMANAGER_GETCARINFO = getBaseUrl() + "/api/ERPWeb/VehicleManager/GetCarInfo";

    /**
     * 区域内车辆信息
     */
    public String API_ERPWEB_VEHICLE_MANy_GETCARINFO = getBaseUrl() + "/api/ERPWeb/VehicleManager/GetVehicleInfo";


}

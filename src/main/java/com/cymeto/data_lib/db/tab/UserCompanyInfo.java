/*
 * Read-only form of the login answer's user fields. Its eight fields match UserInfo's first eight
 * columns by name, but it lacks the driver id, login flag and login time. It has no @Entity, so
 * Room does not store it.
 */
package com.cymeto.data_lib.db.tab;

/**
 * 登录返回的 basic_info
 */
public class UserCompanyInfo {
    private int user_id;
    private String user_name;
    private String real_name;
    private String phone;
    private int is_manager;
    private String company_name;
    private String server_id;
    private String http_address;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getPhone() {
        return phone;
    }

    public int getIs_manager() {
        return is_manager;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getHttp_address() {
        return http_address;
    }
}

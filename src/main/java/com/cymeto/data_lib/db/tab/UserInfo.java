/*
 * Room row for a user who has logged in on this device. It is keyed by user_id, so a second
 * insertUser for the same user replaces the row. Besides profile and server fields, it carries a
 * nullable driver id plus the isLogin flag and loginTime, which findLoginUser filters and orders
 * by.
 */
package com.cymeto.data_lib.db.tab;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 登录用户；isLogin = 1 为当前登录的用户
 */
@Entity
public class UserInfo {
    @PrimaryKey
    private int user_id;
    private String user_name;
    private String real_name;
    private String phone;
    private int is_manager;             // 1：管理员
    private String company_name;
    private String server_id;
    private String http_address;
    /**
     * Public and boxed, so unlike the int fields it can be null; Room keeps it as a nullable
     * column, and a missing driver reads back as null, not 0.
     */
    public Integer driver_id;
    private int isLogin;
    /**
     * Compared as a plain long in ORDER BY DESC, so the larger value wins and every row must use
     * the same unit.
     */
    private long loginTime;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(int is_manager) {
        this.is_manager = is_manager;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getHttp_address() {
        return http_address;
    }

    public void setHttp_address(String http_address) {
        this.http_address = http_address;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}

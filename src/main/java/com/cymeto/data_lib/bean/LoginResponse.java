/*
 * Holds the fields of a login reply: token data, company info, driver flags and a password-reset
 * flag, each behind a plain getter and setter with no checks.
 */
package com.cymeto.data_lib.bean;

import com.cymeto.data_lib.db.tab.UserCompanyInfo;

/**
 * 登录信息
 */
public class LoginResponse {

    /**
     * Boxed types leave any unset field null, so unboxing getStatus(), getIs_driver(),
     * getDriver_id() or getExpires_in() into a primitive throws NullPointerException when the
     * value is missing.
     */
    private Integer is_driver;
    private Boolean status;             // 状态true：成功
    private String access_token;
    private String token_type;
    /**
     * The getter returns this same reference, so changes made through it also show in this
     * response.
     */
    private UserCompanyInfo basic_info;
    private Boolean reset_pwd;
    private Integer expires_in;
    private Integer driver_id;
    private String jg_user_name;

    public Integer getIs_driver() {
        return is_driver;
    }

    public void setIs_driver(Integer is_driver) {
        this.is_driver = is_driver;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Integer getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(Integer expires_in) {
        this.expires_in = expires_in;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public UserCompanyInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(UserCompanyInfo basic_info) {
        this.basic_info = basic_info;
    }

    public Boolean getReset_pwd() {
        return reset_pwd;
    }

    public void setReset_pwd(Boolean reset_pwd) {
        this.reset_pwd = reset_pwd;
    }

    public Integer getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(Integer driver_id) {
        this.driver_id = driver_id;
    }

    public String getJg_user_name() {
        return jg_user_name;
    }

    public void setJg_user_name(String jg_user_name) {
        this.jg_user_name = jg_user_name;
    }
}

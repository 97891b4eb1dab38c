/*
 * Saved login entry holding user name, password, server and a remember flag.
 */
package com.cymeto.data_lib.bean;

import java.util.Objects;

/**
 * 登录页记住的账号；同一服务器上的同一账号视为相等
 */
public class LoginAccount {
    private String user_name;
    private String password;
    private String server;
    private boolean remember;

    public String getUser_name() {
        return user_name;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public boolean isRemember() {
        return remember;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoginAccount)) return false;
        LoginAccount that = (LoginAccount) o;
        // Password and remember are ignored, so ("u1","s1","pw1") equals ("u1","s1","pw2") and a
        // set keeps one of them; Objects.equals also makes two null user names on one server
        // equal.
        return Objects.equals(user_name, that.user_name) && Objects.equals(server, that.server);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user_name, server);
    }
}

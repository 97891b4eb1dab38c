/*
 * Navigation arguments: title, subtitle, a path and a nested Parameter holding vehicle code, id
 * and terminal number, all strings. There are only getters, so a new JumpInfo has every field
 * null, including parameter, and code reading getParameter() must handle null.
 */
package com.cymeto.data_lib.bean;

/**
 * 页面跳转参数
 */
public class JumpInfo {
    private String title;
    private String subTitle;
    private String path;
    private Parameter parameter;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPath() {
        return path;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public static class Parameter {
        private String vehicle_code;
        private String id;
        private String terminal_no;

        public String getVehicle_code() {
            return vehicle_code;
        }

        public String getId() {
            return id;
        }

        public String getTerminal_no() {
            return terminal_no;
        }
    }
}

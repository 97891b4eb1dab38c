/*
 * Mutable holder of a single string detail id, null until set.
 */
package com.cymeto.data_lib.bean;

public class MessageContent {
    private String detail_id;

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }
}

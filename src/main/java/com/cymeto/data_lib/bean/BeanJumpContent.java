/*
 * Read-only jump target: a numeric object id, a string detail id and a type string.
 */
package com.cymeto.data_lib.bean;

public class BeanJumpContent {
    private int object_id;
    private String detail_id;
    private String type;

    public int getObject_id() {
        return object_id;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public String getType() {
        return type;
    }
}

/*
 * Read-only key/value string pair; both read null when unfilled.
 */
package com.cymeto.data_lib.bean;

public class H5Data {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

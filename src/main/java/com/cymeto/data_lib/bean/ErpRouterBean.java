/*
 * Mutable pair of a detail id and a document type, both strings that start null and change only
 * through the setters.
 */
package com.cymeto.data_lib.bean;

public class ErpRouterBean {
    private String detail_id;
    private String doc_type;

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }
}

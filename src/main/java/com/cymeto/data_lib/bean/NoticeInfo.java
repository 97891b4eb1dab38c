/*
 * One notice row, of which NoticeViewModel parses a list from the server's data array for
 * NoticeActivity. It holds a creation date string, a model code, a title, an approval flag, a type
 * code, and string object and detail ids. Every field has a getter and a setter; numbers start at
 * 0 and strings at null, so an unset approval reads as 0.
 */
package com.cymeto.data_lib.bean;

/**
 * 消息提醒
 */
public class NoticeInfo {
    private String created_date;
    private int model;          // 业务类型
    private String title;
    private int approval;       // 0 去查看，1 去审批
    private int type;
    private String object_id;
    private String detail_id;

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getApproval() {
        return approval;
    }

    public void setApproval(int approval) {
        this.approval = approval;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }
}

/*
 * Room row for a cached server result: a generated id, the owning user id, the command string and
 * the stored result text. Leave id at 0 before insert so Room assigns one; the id read back from a
 * lookup is what update matches.
 */
package com.cymeto.data_lib.db.tab;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 服务器返回数据的缓存，按 user_id + cmd 保存
 */
@Entity
public class SearchResource {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int user_id;
    private String cmd;
    private String result;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

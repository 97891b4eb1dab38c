/*
 * Room access to UserInfo rows. insertUser replaces any row with the same user_id, and updateUsers
 * matches rows by user_id. logoutAll clears isLogin on every row, so running it before marking a
 * new user leaves exactly that user as logged in.
 */
package com.cymeto.data_lib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.cymeto.data_lib.db.tab.UserInfo;

import java.util.List;

@Dao
public interface UserDao {
    @Query("SELECT * FROM UserInfo")
    List<UserInfo> findAll();

    @Update
    void updateUsers(UserInfo... users);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserInfo user);

    /** 当前登录的用户（最近登录的一个），没有时为 null */
    @Query("SELECT * FROM UserInfo WHERE isLogin = 1 ORDER BY loginTime DESC LIMIT 1")
    UserInfo findLoginUser();

    @Query("UPDATE UserInfo SET isLogin = 0")
    void logoutAll();
}

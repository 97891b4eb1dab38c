/*
 * Reads and writes cached SearchResource rows. A lookup returns every row for the user/cmd pair,
 * so inserting twice for one pair leaves two rows. update matches rows by their generated id.
 */
package com.cymeto.data_lib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.cymeto.data_lib.db.tab.SearchResource;

import java.util.List;

@Dao
public interface SearchResourceDao {
    @Query("SELECT * FROM SearchResource WHERE user_id = :userId AND cmd = :cmd")
    List<SearchResource> findListByUserIdAndCmd(int userId, String cmd);

    @Insert
    void insertSearchResource(SearchResource searchResource);

    @Update
    void update(SearchResource searchResource);
}

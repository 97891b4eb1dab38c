/*
 * Room DAO whose only operation empties the VehicleInfo table.
 */
package com.cymeto.data_lib.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface VehicleInfoDao {
    @Query("DELETE FROM VehicleInfo")
    void deleteAll();
}

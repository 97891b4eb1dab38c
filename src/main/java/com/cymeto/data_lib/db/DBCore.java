/*
 * Room database over the UserInfo, SearchResource and VehicleInfo tables, stored as dispatch.db at
 * schema version 1. One instance per process is handed out by getInstance.
 */
package com.cymeto.data_lib.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cymeto.data_lib.db.dao.LineDao;
import com.cymeto.data_lib.db.dao.SearchResourceDao;
import com.cymeto.data_lib.db.dao.StationDao;
import com.cymeto.data_lib.db.dao.UserDao;
import com.cymeto.data_lib.db.dao.VehicleInfoDao;
import com.cymeto.data_lib.db.tab.SearchResource;
import com.cymeto.data_lib.db.tab.UserInfo;
import com.cymeto.data_lib.db.tab.VehicleInfo;

/**
 * 本地数据库；DAO 只在子线程调用
 */
@Database(entities = {UserInfo.class, SearchResource.class, VehicleInfo.class}, version = 1, exportSchema = false)
public abstract class DBCore extends RoomDatabase {
    private static volatile DBCore instance;

    // The volatile field lets the unlocked first check see a fully built instance. The second
    // check inside the lock stops two threads that both saw null from building two databases.
    public static DBCore getInstance(Context context) {
        if (instance == null) {
            synchronized (DBCore.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity;
                    // contexts passed on later calls are ignored.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DBCore.class, "dispatch.db").build();
                }
            }
        }
        return instance;
    }

    public abstract UserDao getUserDao();

    public abstract VehicleInfoDao getVehicleInfoDao();

    public abstract SearchResourceDao getSearchResourceDao();

    public abstract LineDao getLineDao();

    public abstract StationDao getStationDao();
}

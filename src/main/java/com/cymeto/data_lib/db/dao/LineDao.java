/*
 * Room DAO that declares no methods; DBCore still exposes it.
 */
package com.cymeto.data_lib.db.dao;

import androidx.room.Dao;

@Dao
public interface LineDao {
}

/*
 * Room row pairing an explicit integer id with a vehicle code.
 */
package com.cymeto.data_lib.db.tab;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class VehicleInfo {
    @PrimaryKey
    public int id;
    public String vehicle_code;
}

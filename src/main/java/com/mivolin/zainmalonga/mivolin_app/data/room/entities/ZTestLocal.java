package com.mivolin.zainmalonga.mivolin_app.data.room.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.mivolin.zainmalonga.mivolin_app.data.room.dao.ZTestDao;

/**
 * A row of the test table. The id is not generated: the caller sets it, and storing a row with an
 * id already present replaces that row.
 */
@Entity(tableName = ZTestDao.TABLE_NAME)
public class ZTestLocal {

    @PrimaryKey
    private long id;

    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

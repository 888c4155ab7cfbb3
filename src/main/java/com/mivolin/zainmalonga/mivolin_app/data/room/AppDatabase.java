/*
 * Declares the Room database at schema version 1 with ZTestLocal as its only entity and exposes
 * its data access object through testDao; no schema file is exported.
 */
package com.mivolin.zainmalonga.mivolin_app.data.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.mivolin.zainmalonga.mivolin_app.data.room.dao.ZTestDao;
import com.mivolin.zainmalonga.mivolin_app.data.room.entities.ZTestLocal;

@Database(
        entities = {
                ZTestLocal.class,
        },
        version = 1,
        exportSchema = false
)
public abstract class AppDatabase extends RoomDatabase {

    public abstract ZTestDao testDao();

}

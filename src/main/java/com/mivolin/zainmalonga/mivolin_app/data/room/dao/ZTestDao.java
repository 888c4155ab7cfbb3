/*
 * Room data access contract for ZTestLocal rows in the entities table, covering single and batch
 * writes, a full wipe, a row count, a name-ordered listing and a lookup by id.
 */
package com.mivolin.zainmalonga.mivolin_app.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mivolin.zainmalonga.mivolin_app.data.room.entities.ZTestLocal;

import java.util.List;

@Dao
public interface ZTestDao {

    String TABLE_NAME = "entities";

    /**
     * WRITES
     */

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long store(ZTestLocal entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void storeMany(List<ZTestLocal> entities);

    @Delete
    void destroy(ZTestLocal entity);

    @Delete
    void destroyMany(List<ZTestLocal> entities);

    @Update
    void update(ZTestLocal entity);

    @Update
    void updateMany(List<ZTestLocal> entities);

    @Query("DELETE FROM " + TABLE_NAME)
    void destroyAll();

    /**
     * READS
     */

    @Query("SELECT COUNT(*) FROM " + TABLE_NAME)
    long countAll();

    /**
     * Sorted by name ascending; SQLite places rows with a null name first.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " ORDER BY name ASC")
    List<ZTestLocal> getAll();

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id = :testId")
    ZTestLocal findById(long testId);

}

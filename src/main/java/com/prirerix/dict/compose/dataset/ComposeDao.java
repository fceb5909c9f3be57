/*
 * Room DAO for the compose table: lookups by id, a newest-first summary list, and insert, update
 * and delete matched by primary key.
 */
package com.prirerix.dict.compose.dataset;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Compose 数据访问对象
 */
@Dao
public interface ComposeDao {
    /**
     * The caller owns the returned Cursor and must close it.
     */
    @Query("SELECT id FROM compose")
    Cursor queryIds();

    @Query("SELECT * FROM compose WHERE id = (:id)")
    ComposeEntity findById(int id);

    @Insert
    void insert(ComposeEntity entity);

    /**
     * Only three columns are loaded, into ComposeSummary, with the most recently modified first.
     */
    @Query("SELECT id, created, modified FROM compose ORDER BY modified DESC")
    List<ComposeSummary> listSummaries();

    @Update
    void update(ComposeEntity entity);

    @Delete
    void delete(ComposeEntity entity);
}

/*
 * Room DAO for the memo table: findById returns null when no row has the id, and the others
 * insert, delete or update a whole MemoEntity by primary key.
 */
package com.prirerix.dict.compose.dataset;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Memo 数据访问对象
 */
@Dao
public interface MemoDao {
    @Query("SELECT * FROM memo WHERE id = (:id)")
    MemoEntity findById(final int id);

    @Insert
    void insert(MemoEntity entity);

    @Delete
    void delete(MemoEntity entity);

    @Update
    void update(MemoEntity entity);
}

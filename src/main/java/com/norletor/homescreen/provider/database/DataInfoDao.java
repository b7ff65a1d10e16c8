/*
 * Declares access to the DataInfo table: an insert that replaces a conflicting row and returns its
 * row id, a batch update, a read of every row, and a read of one row.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DataInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DataInfo dataInfo);

    @Update
    int updateDataInfo(DataInfo... dataInfo);

    @Query("SELECT * FROM DataInfo")
    List<DataInfo> getAll();

    @Query("Select * from DataInfo LIMIT 1")
    DataInfo getDataInfo();
}

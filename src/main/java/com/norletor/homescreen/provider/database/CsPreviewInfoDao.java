/*
 * Data access for CsPreviewInfo rows: insert, update by key, lookup by csId, listing of rows whose
 * lastAccessTime is at or before a bound, and deletion by one id or many.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public abstract class CsPreviewInfoDao {
    /**
     * No conflict strategy is set, so inserting a csId that already exists aborts with a
     * constraint error.
     */
    @Insert
    public abstract long insert(CsPreviewInfo csPreviewInfo);

    @Update
    public abstract void updateCsPreviewInfo(CsPreviewInfo... csPreviewInfo);

    @Query("select * from CsPreviewInfo where csId = :csId")
    public abstract CsPreviewInfo getWithId(final String csId);

    @Query("select * from CsPreviewInfo where lastAccessTime <= :expiryTime")
    public abstract List<CsPreviewInfo> getExpiredList(long expiryTime);

    @Query("delete from CsPreviewInfo where csId = :csId")
    public abstract int delete(final String csId);

    @Query("delete from CsPreviewInfo where csId in (:csIds)")
    public abstract int delete(final List<String> csIds);
}

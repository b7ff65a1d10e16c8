/*
 * Room access to the Preview table, keyed mostly by the shortcut id in srefid: it inserts or
 * replaces rows, deletes them by row or by shortcut, updates their two paths, and reads them.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class PreviewDao {
    /**
     * REPLACE removes any row that clashes on id or on the unique previewPath before inserting;
     * the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(Preview preview);

    @Query("DELETE FROM Preview WHERE id = :id")
    public abstract int delete(long id);

    @Query("DELETE FROM Preview WHERE srefid = :id")
    public abstract int deleteWithShortcutId(long id);

    /**
     * Both updates change every preview row of the shortcut and return how many rows changed, 0
     * when it has none.
     */
    @Query("UPDATE Preview SET faviconPath = :faviconPath WHERE srefid = :srefid")
    public abstract int updateFaviconPath(long srefid, String faviconPath);

    @Query("UPDATE Preview SET previewPath = :previewPath WHERE srefid = :srefid")
    public abstract int updatePreviewPath(long srefid, String previewPath);

    @Query("SELECT * FROM Preview")
    public abstract List<Preview> getAll();

    @Query("SELECT * FROM Preview WHERE srefid = :srefid")
    public abstract List<Preview> getWithId(long srefid);

    /**
     * The first matching row, or null when the shortcut has no preview.
     */
    @Query("SELECT * FROM Preview WHERE srefid = :srefid LIMIT 1")
    public abstract Preview getPreviewById(long srefid);
}

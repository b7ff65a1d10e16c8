/*
 * Room data access for the Sections table; Room generates the implementation from these annotated
 * methods.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SectionsDao {
    @Insert
    void insertAll(Sections... sections);

    /**
     * Returns the row id the database assigned to the new row.
     */
    @Insert
    long insert(Sections sections);

    @Delete
    void delete(Sections sections);

    @Query("SELECT * FROM Sections")
    List<Sections> getAll();

    /**
     * Returns null when no section has that name; with duplicate names, LIMIT 1 returns one row
     * but not a defined one.
     */
    @Query("SELECT * FROM Sections where name = :name LIMIT 1")
    Sections getSessionWithName(String name);
}

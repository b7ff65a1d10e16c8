/*
 * Room entity for the Sections table; the type column goes through SectionTypeConverter as an
 * integer, and each row gets its key on insert.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

/**
 * A named group of tiles (Recent, Favourites, Apps, ...), found by its name.
 */
@Entity(tableName = "Sections")
@TypeConverters(SectionTypeConverter.class)
public class Sections {
    /**
     * With autoGenerate, an id left at 0 tells Room to let the database assign the next key.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public SectionType type;

    /**
     * Stored as its ordinal; no section sets a type other than the default yet.
     */
    public enum SectionType {
        DEFAULT
    }
}

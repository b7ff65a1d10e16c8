/*
 * Room entity for the Section table: each row links an srefid to section ids, sorted by orderid.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Section")
public class Section {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long sectionId;
    public long childSectionId;
    public long orderid;
    public long srefid;
}

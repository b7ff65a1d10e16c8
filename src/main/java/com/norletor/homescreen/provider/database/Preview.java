/*
 * Room entity for one stored preview row, tied to its Shortcut through srefid.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A shortcut's stored preview image and favicon paths. Deleting the shortcut deletes its preview.
 */
@Entity(tableName = "Preview",
        foreignKeys = @ForeignKey(entity = Shortcut.class, parentColumns = "id", childColumns = "srefid",
                onDelete = ForeignKey.CASCADE),
        indices = {@Index("srefid"), @Index(value = "previewPath", unique = true)})
public class Preview {
    // Left at 0 on insert, Room assigns a new id.
    @PrimaryKey(autoGenerate = true)
    public long id;
    public Long srefid;
    // Unique index: a second row with the same path conflicts, and PreviewDao.insert then replaces
    // the older row.
    public String previewPath;
    public String faviconPath;
}

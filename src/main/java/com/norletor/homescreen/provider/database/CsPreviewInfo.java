/*
 * One stored preview record: a non-null csId that is both the primary key and unique, and a
 * lastAccessTime that the DAO compares with an expiry bound.
 */
package com.norletor.homescreen.provider.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index(value = {"csId"}, unique = true)})
public class CsPreviewInfo {
    @PrimaryKey @NonNull
    public String csId;
    public long lastAccessTime;

    public CsPreviewInfo(@NonNull final String csId, final long lastAccessTime) {
        this.csId = csId;
        this.lastAccessTime = lastAccessTime;
    }
}

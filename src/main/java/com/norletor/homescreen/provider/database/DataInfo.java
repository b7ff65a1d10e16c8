package com.norletor.homescreen.provider.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Record holding the data version. createPredefinedSections migrates stored data by stepping this
 * version.
 */
@Entity
public class DataInfo {
    // the primary key
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * The database structure version:
     *  - 0 no update script
     *  - 1 update the localized label of kapp
     *  - 2 update the preset web applications
     *  - 3 update the localized label of kapp
     *  - 4 update the preset web applications
     *  - 5 regenerate shortcut path
     */
    public int version;
}

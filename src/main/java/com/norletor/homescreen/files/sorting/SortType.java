/*
 * Sort orders, each carrying a numeric ID; fromValue maps an ID back to its order.
 */
package com.norletor.homescreen.files.sorting;

public enum SortType {
    ALPHABETIC(0),
    LAST_MODIFIED(1),
    FILE_TYPE(2),
    RECENT(3);

    public final long ID;

    SortType(long id) {
        this.ID = id;
    }

    public static SortType fromValue(long id) {
        for (SortType s : SortType.values()) {
            if (s.ID == id) {
                return s;
            }
        }

        // Any unknown ID, for example 7, falls back to ALPHABETIC.
        return ALPHABETIC;
    }
}

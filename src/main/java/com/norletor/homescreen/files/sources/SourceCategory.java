/*
 * Groups files by owner, with each category carrying a numeric ID plus string and drawable
 * resources for its title and icon.
 */
package com.norletor.homescreen.files.sources;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.R;

public enum SourceCategory {
    MY_FILES (-1, R.string.files_category_my, R.drawable.ic_teacher),
    PUBLIC_FILES (-2, R.string.files_category_public, R.drawable.avatar_nonegg),
    /**
     * NO_CATEGORY has no title or icon resources, marked by 0.
     */
    NO_CATEGORY (-3, 0, 0);

    public final long ID;
    public final int TITLE_RES_ID;
    public final int ICON_RES_ID;

    SourceCategory(long id, int titleResId, int iconResId) {
        this.ID = id;
        this.TITLE_RES_ID = titleResId;
        this.ICON_RES_ID = iconResId;
    }

    public static SourceCategory fromValue(long value) {
        for (SourceCategory item : SourceCategory.values()) {
            if (item.ID == value) {
                return item;
            }
        }
        // An unknown ID falls back to the category for the current user: PUBLIC_FILES for the
        // default user, otherwise MY_FILES.
        return getDefaultCategoryForUser();
    }

    public static SourceCategory getDefaultCategoryForUser() {
        return SMARTUserHandle.isDefaultUser() ? PUBLIC_FILES : MY_FILES;
    }
}

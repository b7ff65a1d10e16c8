/*
 * Defines the fixed set of file sources, each with a numeric ID, a view ID for its drop-down
 * entry, and title and icon resources. The private constructor limits instances to the constants
 * declared here. The sources list is what fromValue searches to map a stored ID back to one of
 * them.
 */
package com.norletor.homescreen.files.sources;

import androidx.annotation.Nullable;

import com.norletor.homescreen.R;
import com.norletor.homescreen.files.newfiles.NewFilesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SourceType {
    public static final String BOARD_FILES = "Board files";
    public static final String USB_FILES = "USB files";
    public static final String RECENT_FILES = "Recent files";
    public static final String ACCOUNT_FILES = "Account files";

    public static final SourceType BOARD = new SourceType(0, R.id.contextual_dropdown_board_files, R.string.files_library_board_files, R.drawable.ic_file_board_source);
    public static final SourceType USB = new SourceType(1, R.id.contextual_dropdown_usb_files, R.string.files_library_usb_files, R.drawable.ic_file_usb_source);
    public static final SourceType SLS = new SourceType(2, R.id.contextual_dropdown_sls_files, R.string.sls_files, R.drawable.ic_lumio_favicon);
    public static final SourceType RECENTS = new SourceType(3, R.id.contextual_dropdown_recent_files, R.string.files_library_recent_files, R.drawable.ic_file_recents_source);
    public static final SourceType DOWNLOADS = new SourceType(4, R.id.contextual_dropdown_downloads, R.string.downloads_files, R.drawable.ic_file_downloads_source);
    /**
     * SHARED reuses the board title and icon, so it differs from BOARD only by its ID and
     * drop-down view ID.
     */
    public static final SourceType SHARED = new SourceType(5, R.id.contextual_dropdown_shared_board_files, R.string.files_library_board_files, R.drawable.ic_file_board_source);
    public static final SourceType GDRIVE = new SourceType(6, R.id.contextual_dropdown_googledrive_files, R.string.gdrive, R.drawable.ic_googledrive);
    public static final SourceType ONEDRIVE = new SourceType(7, R.id.contextual_dropdown_onedrive_files, R.string.onedrive, R.drawable.ic_onedrive);

    /**
     * Built with an instance initializer in declaration order; it must come after the constants so
     * they are non-null when added.
     */
    private static final List<SourceType> sources = new ArrayList<SourceType>() {
        {
            add(BOARD);
            add(USB);
            add(SLS);
            add(RECENTS);
            add(DOWNLOADS);
            add(SHARED);
            add(GDRIVE);
            add(ONEDRIVE);
        }
    };

    public final long ID;
    public final int ACCESS_ID;
    public final int TITLE_RES_ID;
    /**
     * Unlike the other fields, the icon resource is not final, so it can be reassigned on the
     * shared instance.
     */
    public int ICON_RES_ID;

    private SourceType(long id, int accessId, int titleResId, int iconResId) {
        this.ID = id;
        this.ACCESS_ID = accessId;
        this.TITLE_RES_ID = titleResId;
        this.ICON_RES_ID = iconResId;
    }

    public static SourceType fromValue(long value) {
        for (SourceType item : sources) {
            if (item.ID == value) {
                return item;
            }
        }
        // IDs outside 0–7 resolve to whatever NewFilesUtil.getDefaultSourceType returns for a null
        // argument.
        return NewFilesUtil.getDefaultSourceType(null);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SourceType thatSourceType = (SourceType) obj;
        // Equality and hashCode use only ID, so two types with the same ID count as equal
        // regardless of their resources.
        return ID == thatSourceType.ID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ID);
    }
}

/*
 * Holds one snapshot of the update process as immutable public fields: states, progress, versions,
 * check and download status, and last check time. It moves that snapshot between a Builder,
 * ContentValues and a Cursor using the same column names. A Builder is filled from a Cursor row,
 * from ContentValues or by setters; then build() swaps unset fields for defaults, while
 * buildNoDefaults() keeps them null. writeContentValues writes back only non-null fields, so a
 * status from buildNoDefaults carries just the columns that were set. FirmwareVersionsBuilder
 * produces the firmware_versions text that parseFirmwareVersions reads back into a map.
 */
package com.norletor.lib.Updater;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The application status of the update process.
 */
public class UpdateStatus {
    private static final String TAG = "UpdateStatus";

    // Parsing constants for firmware_versions column
    private static final String VERSIONS_DELIMITER = ", ";   // delimiter of different components
    private static final char FIRMWARE_DELIMITER = ':';      // delimiter between component id and firmware version

    /**
     * Any of these may be null when built by buildNoDefaults; after build() only systemVersion and
     * firmwareVersions can still be null.
     */
    public final UpdateState state;
    public final UpdateState prevState;
    public final Float progress;
    public final String systemVersion;
    public final String firmwareVersions;
    public final CheckUpdateStatus checkUpdateStatus;
    public final DownloadStatus downloadingStatus;
    public final Long checkUpdateTime;

    /**
     * Unset fields become IDLE states and statuses, 0.0 progress and a check time of 0, so readers
     * of a status from build() need null checks only on the two version strings.
     */
    private UpdateStatus(Builder builder) {
        state = (builder.mState != null) ? builder.mState : UpdateState.IDLE;
        prevState = (builder.mPrevState != null) ? builder.mPrevState : UpdateState.IDLE;
        progress = (builder.mProgress != null) ? builder.mProgress : 0.0f;
        systemVersion = builder.mSystemVersion;
        firmwareVersions = builder.mFirmwareVersions;
        checkUpdateStatus = (builder.mCheckUpdateStatus != null) ?
                builder.mCheckUpdateStatus : CheckUpdateStatus.IDLE;
        downloadingStatus = (builder.mDownloadingStatus != null) ?
                builder.mDownloadingStatus : DownloadStatus.IDLE;
        checkUpdateTime = (builder.mCheckUpdateTime != null) ?
                builder.mCheckUpdateTime : 0L;
    }

    /**
     * The boolean only selects this overload; every field is copied as is, nulls included, so
     * writeContentValues later skips whatever was never set.
     */
    private UpdateStatus(Builder builder, boolean dummy) {
        state = builder.mState;
        prevState = builder.mPrevState;
        progress = builder.mProgress;
        systemVersion = builder.mSystemVersion;
        firmwareVersions = builder.mFirmwareVersions;
        checkUpdateStatus = builder.mCheckUpdateStatus;
        downloadingStatus = builder.mDownloadingStatus;
        checkUpdateTime = builder.mCheckUpdateTime;
    }

    /**
     * Parses the <code>firmwareVersions</code> column.
     *
     * @return a map of component ids and their firmware versions
     */
    public Map<Integer, String> parseFirmwareVersions() {
        // Null text yields null rather than an empty map, so a caller can tell an absent column
        // from one with no entries.
        if (firmwareVersions != null) {
            final Map<Integer, String> idToFirmwareVersionsMap = new HashMap<>();

            // split takes a regular expression, here a literal comma plus space, matching what
            // FirmwareVersionsBuilder writes; a version that itself contains ", " would be cut
            // into separate entries. For example, "3:1.2, 7:4.0" becomes the entries "3:1.2" and
            // "7:4.0".
            final String[] firmwares = firmwareVersions.split(VERSIONS_DELIMITER);
            for (String firmware : firmwares) {
                // Entries without a colon are skipped without a log; only the first colon splits,
                // so "5:a:b" maps 5 to "a:b".
                final int idx = firmware.indexOf(FIRMWARE_DELIMITER);
                if (idx >= 0) {
                    try {
                        // The id text must be a bare integer; a leading space or letters throw
                        // NumberFormatException, which is logged and that entry dropped. A
                        // repeated id overwrites the earlier version in the map.
                        final int id = Integer.parseInt(firmware.substring(0, idx));
                        final String version = firmware.substring(idx + 1);

                        idToFirmwareVersionsMap.put(id, version);

                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Invalid component id: " + firmware, e);
                    }
                }
            }
            // For example, "3:1.2, 7:4.0" gives {3="1.2", 7="4.0"}, and an empty string gives an
            // empty map.
            return idToFirmwareVersionsMap;
        }
        return null;
    }

    /**
     * Writes the fields into the {@link ContentValues}.
     *
     * @param values the {@link ContentValues} to save the fields
     */
    public void writeContentValues(ContentValues values) {
        // Enums are stored by their toString text, which both Builder constructors that read
        // stored data turn back through fromString. Keys already present in values are
        // overwritten, and keys this method does not write are left as they were.
        if (state != null) {
            values.put("state", state.toString());
        }
        if (prevState != null) {
            values.put("prev_state", prevState.toString());
        }
        if (progress != null) {
            values.put("progress", progress);
        }
        if (systemVersion != null) {
            values.put("system_version", systemVersion);
        }
        if (firmwareVersions != null) {
            values.put("firmware_versions", firmwareVersions);
        }
        if (checkUpdateStatus != null) {
            values.put("check_update_status",
                    checkUpdateStatus.toString());
        }
        if (downloadingStatus != null) {
            values.put("download_status",
                    downloadingStatus.toString());
        }
        if (checkUpdateTime != null) {
            values.put("check_update_time", checkUpdateTime);
        }
    }

    /**
     * Builder for {@link UpdateStatus}.
     */
    public final static class Builder {
        /**
         * Every field starts null, meaning unset; build() or buildNoDefaults() decides what a null
         * turns into.
         */
        private UpdateState mState;
        private UpdateState mPrevState;
        private Float mProgress;
        private String mSystemVersion;
        private String mFirmwareVersions;
        private CheckUpdateStatus mCheckUpdateStatus;
        private DownloadStatus mDownloadingStatus;
        private Long mCheckUpdateTime;

        public Builder() {
        }

        public Builder(UpdateState state) {
            mState = state;
        }

        /**
         * ContentValues getters return null for absent keys, so fields missing from values stay
         * unset; each enum's text is passed to fromString with null as its second argument.
         */
        public Builder(ContentValues values) {
            mState = UpdateState.fromString(values.getAsString("state"), null);
            mPrevState = UpdateState.fromString(values.getAsString("prev_state"), null);
            mProgress = values.getAsFloat("progress");
            mSystemVersion = values.getAsString("system_version");
            mFirmwareVersions = values.getAsString("firmware_versions");
            mCheckUpdateStatus = CheckUpdateStatus.fromString(
                    values.getAsString("check_update_status"), null);
            mDownloadingStatus = DownloadStatus.fromString(
                    values.getAsString("download_status"), null);
            mCheckUpdateTime = values.getAsLong("check_update_time");
        }

        public Builder(Cursor cursor) {
            // getColumnIndex returns -1 for a column the cursor lacks, and the type check also
            // skips SQL NULL values and values stored with another type, leaving the field unset.
            int col = cursor.getColumnIndex("state");
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_STRING)) {
                mState = UpdateState.fromString(cursor.getString(col), null);
            }

            col = cursor.getColumnIndex("prev_state");
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_STRING)) {
                mPrevState = UpdateState.fromString(cursor.getString(col), null);
            }

            col = cursor.getColumnIndex("progress");
            // Progress is read only when stored as a float, so a value stored with INTEGER type is
            // left unset.
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_FLOAT)) {
                mProgress = cursor.getFloat(col);
            }

            col = cursor.getColumnIndex("system_version");
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_STRING)) {
                mSystemVersion = cursor.getString(col);
            }

            col = cursor.getColumnIndex("firmware_versions");
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_STRING)) {
                mFirmwareVersions = cursor.getString(col);
            }

            col = cursor.getColumnIndex("check_update_status");
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_STRING)) {
                mCheckUpdateStatus = CheckUpdateStatus.fromString(cursor.getString(col), null);
            }

            col = cursor.getColumnIndex("download_status");
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_STRING)) {
                mDownloadingStatus = DownloadStatus.fromString(cursor.getString(col), null);
            }

            col = cursor.getColumnIndex("check_update_time");
            // The type check is made on the check update time column
            if ((col >= 0) && (cursor.getType(col) == Cursor.FIELD_TYPE_INTEGER)) {
                mCheckUpdateTime = cursor.getLong(col);
            }
        }

        public void setState(UpdateState state) {
            mState = state;
        }

        public void setPrevState(UpdateState prevState) {
            mPrevState = prevState;
        }

        /**
         * The primitive parameter boxes into the nullable field, so once set, progress cannot be
         * put back to null through a setter; the same holds for setCheckUpdateTime.
         */
        public void setProgress(float progress) {
            mProgress = progress;
        }

        public void setSystemVersion(String systemVersion) {
            mSystemVersion = systemVersion;
        }

        public void setFirmwareVersions(String firmwareVersions) {
            mFirmwareVersions = firmwareVersions;
        }

        public void setCheckUpdateStatus(CheckUpdateStatus status) {
            mCheckUpdateStatus = status;
        }

        public void setDownloadingStatus(DownloadStatus status) {
            this.mDownloadingStatus = status;
        }

        public void setCheckUpdateTime(long checkUpdateTime) {
            mCheckUpdateTime = checkUpdateTime;
        }

        public UpdateStatus build() {
            return new UpdateStatus(this);
        }

        /**
         * Use this when only some columns should be written: a Builder given just
         * setProgress(0.5f) yields a status whose writeContentValues puts only "progress".
         */
        public UpdateStatus buildNoDefaults() {
            return new UpdateStatus(this, true);
        }
    }

    /**
     * Builder for <code>firmwareVersions</code> in {@link UpdateStatus}.
     */
    public final static class FirmwareVersionsBuilder {
        private final StringBuilder mBuilder = new StringBuilder();

        /**
         * VERSIONS_DELIMITER is written before every entry but the first, so addVersion(3, "1.2")
         * then addVersion(7, "4.0") gives "3:1.2, 7:4.0". Call order is kept, and duplicate ids
         * are not checked here; on parsing, the last one wins.
         */
        public void addVersion(int componentId, String firmwareVersion) {
            if (mBuilder.length() > 0) {
                mBuilder.append(VERSIONS_DELIMITER);
            }

            mBuilder.append(componentId);
            mBuilder.append(FIRMWARE_DELIMITER);
            mBuilder.append(firmwareVersion);
        }

        /**
         * With nothing added the result is an empty string, which parseFirmwareVersions turns into
         * an empty map.
         */
        public String build() {
            return (mBuilder.length() > 0) ? mBuilder.toString() : "";
        }
    }
}

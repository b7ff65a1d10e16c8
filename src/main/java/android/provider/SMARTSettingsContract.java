/*
 * Collects the constants that a settings content provider and its clients must agree on: the
 * authority, the base content URI, the database file name and version, and the column names for
 * each table. Each nested class describes one table. It holds that table's CONTENT_URI under the
 * base URI, its table name and its column keys, and it inherits _ID from BaseColumns. The update
 * and exported-settings classes list the same eight schedule fields, but the exported ones carry
 * an "exported_settings_" prefix so their names never clash. None of the classes can be
 * instantiated, and none holds state.
 */
package android.provider;

import android.net.Uri;

public final class SMARTSettingsContract {
    public static final String AUTHORITY = "com.android.providers.smartsettings";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.android.providers.smartsettings";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String DATABASE_NAME = "smartsettings.db";

    public static final int DATABASE_VERSION = 1;

    public static final String EXPORT_SETTINGS_OPTIONS_TABLE = "2";

    public static final String KEY_ID = "_id";

    public static final String UPDATE_OPTIONS_TABLE = "1";

    /**
     * A private constructor keeps the holder from being instantiated, and the nested classes below
     * do the same.
     */
    private SMARTSettingsContract() {
    }

    public static final class PasswordColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(SMARTSettingsContract.BASE_CONTENT_URI,
                "password");

        /**
         * This is a SQL column list for a table definition, and its names repeat the three column
         * constants below, so renaming a column means editing both this string and the constant.
         */
        public static final String COLUMN_DEFS = "_id INTEGER PRIMARY KEY, password TEXT, salt TEXT";

        public static final String ID_COLUMN = "_id";

        public static final String PASSWORD_COLUMN = "password";

        public static final String SALT_COLUMN = "salt";

        public static final String TABLE_NAME = "password";

        private PasswordColumns() {
        }
    }

    public static final class ExportedSettingsOptionsColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(SMARTSettingsContract.BASE_CONTENT_URI,
                "exported_settings");

        /**
         * Every column here shares the "exported_settings_" prefix, which keeps the names distinct
         * from the unprefixed UpdateOptionsColumns set.
         */
        public static final String AUTHORIZATION_COLUMN = "exported_settings_authorization";

        public static final String DAY_OF_WEEK_COLUMN = "exported_settings_day_of_week";

        public static final String ENABLED_COLUMN = "exported_settings_enabled";

        public static final String FREQUENCY_COLUMN = "exported_settings_frequency";

        public static final String HOUR_OF_DAY_COLUMN = "exported_settings_hour_of_day";

        public static final String MINUTE_OF_HOUR_COLUMN = "exported_settings_minute_of_hour";

        public static final String SERVER_COLUMN = "exported_settings_server";

        public static final String USERNAME_COLUMN = "exported_settings_username";

        public static final String TABLE_NAME = "exported_settings";

        private ExportedSettingsOptionsColumns() {
        }
    }

    public static final class UpdateOptionsColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(SMARTSettingsContract.BASE_CONTENT_URI,
                "updateoptions");

        /**
         * These are unprefixed names for the same eight fields that ExportedSettingsOptionsColumns
         * defines with a prefix.
         */
        public static final String AUTHORIZATION_COLUMN = "authorization";

        public static final String DAY_OF_WEEK_COLUMN = "day_of_week";

        public static final String ENABLED_COLUMN = "enabled";

        public static final String FREQUENCY_COLUMN = "frequency";

        public static final String HOUR_OF_DAY_COLUMN = "hour_of_day";

        public static final String MINUTE_OF_HOUR_COLUMN = "minute_of_hour";

        public static final String SERVER_COLUMN = "server";

        public static final String USERNAME_COLUMN = "username";

        public static final String TABLE_NAME = "updateoptions";

        private UpdateOptionsColumns() {
        }
    }
}

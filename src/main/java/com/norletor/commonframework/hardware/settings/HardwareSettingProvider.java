package com.norletor.commonframework.hardware.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A content provider that exposes settings as URI endpoints.
 */
public class HardwareSettingProvider extends ContentProvider {
    /**
     * Keys are setting names normalised to one leading slash, so "control/path" and
     * "/control/path" share an entry. Adding another setting with the same key replaces the
     * earlier one.
     */
    private final Map<String, HardwareSetting> mSettings;
    private final String mAuthority;

    /**
     * Constructs a provider against a specific authority. The
     * authority is not used by the provider itself.
     * @param authority the URI authority of this provider
     */
    public HardwareSettingProvider(String authority) {
        mAuthority = authority;
        mSettings = new HashMap<>();
    }

    /**
     * Adds a number of hardware settings to the provider.
     *
     * This method treats the name of the supplied settings as a URL of the form:
     * /control/path.
     * @param settings The settings to add
     * @return The provider to enable method chaining.
     */
    public HardwareSettingProvider addSettings(HardwareSetting... settings) {
        for (HardwareSetting setting : settings) {
            addSetting(setting);
        }

        return this;
    }

    /**
     * Adds a hardware setting to the provider.
     *
     * This method treats the name of the given setting as a URL of the form: /control/path.
     * @param setting The setting to add
     * @return The provider to enable method chaining.
     */
    public HardwareSettingProvider addSetting(HardwareSetting setting) {
        String name = setting.getName();
        // Only a missing slash is added. A name such as "//a" is kept as is and will not match a
        // lookup for "/a".
        if (!name.startsWith("/")) {
            name = "/" + name;
        }

        mSettings.put(name, setting);
        return this;
    }

    /**
     * Retrieves a setting from the provider.
     * @param name the fully qualified path of the control.
     * @return The found hardware setting, or null if it could not be found.
     */
    public HardwareSetting getSetting(String name) {
        // This uses the same normalisation as addSetting, so callers may pass either form. A null
        // name throws NullPointerException here.
        if (!name.startsWith("/")) {
            name = "/" + name;
        }

        return mSettings.get(name);
    }

    /**
     * Retrieves a setting from the provider.
     * @param path the fully qualified path of the control.
     * @param projection Not currently used
     * @param selection Not currently used
     * @param selectionArgs Not currently used
     * @param sortOrder Not currently used
     * @return a Cursor representing control data
     */
    @Override
    public Cursor query(Uri path, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String url = path.getPath();
        // An unknown path gives an empty cursor with both columns rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[] { "name", "value" });
        HardwareSetting setting = getSetting(url);
        if (setting != null) {
            Context context = getContext();
            String n = setting.getName();
            Object v = setting.getValue(context);
            v = setting.getCodec().encode(v);
            // The "value" column receives the codec-encoded form of the value.
            cursor.newRow().add("name", n).add("value", v);
        }
        return cursor;
    }

    /**
     * Updates the control with the new data provided
     * @param path the path of the control to update
     * @param values the content values containing the field to update
     * @param selection Not currently used
     * @param selectionArgs Not currently used
     * @return 1 if a setting has been updated with the supplied values, 0 otherwise
     */
    @Override
    public int update(Uri path, ContentValues values, String selection, String[] selectionArgs) {
        if (values != null) {
            HardwareSetting setting = getSetting(path.getPath());
            if (setting != null) {
                // The ContentValues key must be the last path segment. For "/control/path", the
                // new value has to be stored under "path".
                String v = path.getLastPathSegment();
                Object o = values.get(v);
                if (o != null) {
                    // Text is decoded by the codec. Other types are coerced first, and if that
                    // throws ClassCastException their toString() is decoded instead. Any other
                    // failure leaves o null, so nothing is written.
                    if ((o instanceof String) || (o instanceof CharSequence)) {
                        try {
                            o = setting.getCodec().decode(o.toString());
                        } catch (Exception e) {
                            o = null;
                        }
                    } else {
                        try {
                            o = setting.getCodec().coerce(o);
                        } catch (ClassCastException e) {
                            // Coerce didn't work, so parse it
                            String s = o.toString();
                            try {
                                o = setting.getCodec().decode(s);
                            } catch (Exception ex) {
                                o = null;
                            }
                        } catch (Exception e) {
                            o = null;
                        }
                    }
                }

                // A null ContentValues, an unknown path, a missing key or a failed conversion all
                // return 0 without writing. Observers of this URI are notified only after setValue
                // has returned.
                if (o != null) {
                    setting.setValue(getContext(), o);
                    getContext().getContentResolver().notifyChange(path, null);
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Not supported. Always returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Not supported. Always returns null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Not supported. Always returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Callback fired when the provider is being created. No-op.
     * @return true always.
     */
    @Override
    public boolean onCreate() {
        return true;
    }
}

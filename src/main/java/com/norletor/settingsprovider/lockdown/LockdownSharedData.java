/*
 * Static access point for lockdown state: a key alias name, a key hash string, and Wi-Fi and
 * Bluetooth flags, all read and written through one shared ILockdownStorage. That storage is the
 * global settings table unless setupStorageForTesting swaps in the secure table. The device counts
 * as locked only when both the alias and the hash are non-empty. migrateToMultiUser moves an alias
 * and hash pair from the secure table, plus a Wi-Fi flag from app preferences, into the current
 * storage and then clears the old copies.
 */
package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.lockdown.storage.GlobalLockdownStorage;
import com.norletor.settingsprovider.lockdown.storage.ILockdownStorage;
import com.norletor.settingsprovider.lockdown.storage.SecuredLockdownStorage;

public class LockdownSharedData {

    private static final String TAG = "LockdownSharedData";

    public static final String LOCKDOWN_CHANGE_INTENT_ACTION = "norletor.action.common_settings_ui.lockdown_change";

    public static final String START_LOCKDOWN_INTENT_ACTION = "norletor.action.common_settings_ui.start_lockdown";

    private static final String LOCKDOWN_KEY_ALIAS_NAME = "LOCKDOWN_KEY_ALIAS_NAME";
    private static final String LOCKDOWN_KEY_HASH_DATA = "LOCKDOWN_KEY_HASH_DATA";
    private static final String LOCKDOWN_WIFI_ENABLED = "LOCKDOWN_WIFI_ENABLED";
    private static final String LOCKDOWN_BLUETOOTH_ENABLED = "LOCKDOWN_BLUETOOTH_ENABLED";

    private static final String WIFI_ENABLEN_ON_LOCKDOWN = "wifi_enabled_on_lockdown";

    /**
     * Static and non-final so setupStorageForTesting can replace it; every accessor reads this
     * field, so a swap affects all later calls in the process.
     */
    private static ILockdownStorage lockdownStorage = new GlobalLockdownStorage();

    public static void setupStorageForTesting() {
        lockdownStorage = new SecuredLockdownStorage();
    }

    public static String getLockdownKeyAliasName(Context context) {
        return lockdownStorage.getString(
                context.getContentResolver(), LOCKDOWN_KEY_ALIAS_NAME);
    }

    public static String getLockdownKeyHashData(Context context) {
        return lockdownStorage.getString(
            context.getContentResolver(), LOCKDOWN_KEY_HASH_DATA);
    }

    public static boolean getLockdownWifiEnabled(Context context) {
        return lockdownStorage.getBoolean(context.getContentResolver(), LOCKDOWN_WIFI_ENABLED);
    }

    public static boolean setLockdownWifiEnabled(Context context, boolean value) {
        return lockdownStorage.putBoolean(
                context.getContentResolver(), LOCKDOWN_WIFI_ENABLED, value);
    }

    public static boolean getLockdownBluetoothEnabled(Context context) {
        return lockdownStorage.getBoolean(context.getContentResolver(), LOCKDOWN_BLUETOOTH_ENABLED);
    }

    public static boolean setLockdownBluetoothEnabled(Context context, boolean value) {
        return lockdownStorage.putBoolean(
                context.getContentResolver(), LOCKDOWN_BLUETOOTH_ENABLED, value);
    }

    public static boolean setLockdownKey(Context context, String aliasName, String hash) {
        // Short-circuits: if the alias write fails, the hash is not written and false is returned.
        // On success the alias is written first and the hash last.
        return lockdownStorage.putString(context.getContentResolver(),
                LOCKDOWN_KEY_ALIAS_NAME, aliasName) &&
                lockdownStorage.putString(context.getContentResolver(),
                        LOCKDOWN_KEY_HASH_DATA, hash);
    }

    public static Uri getLockdownChangeUri() {
        // Only the hash entry's URI is returned, so an observer of it sees hash writes but not
        // changes to the alias or the Wi-Fi and Bluetooth flags.
        return lockdownStorage.getChangeUri(LOCKDOWN_KEY_HASH_DATA);
    }

    public static boolean isLocked(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so a value cleared to null counts as
        // unlocked.
        return !TextUtils.isEmpty(getLockdownKeyAliasName(context))
                && !TextUtils.isEmpty(getLockdownKeyHashData(context));
    }

    public static boolean migrateToMultiUser(Context context) {

        // Only the default user migrates; any other user gets false and nothing is read or
        // changed.
        if (!SettingsProviderUtils.isDefaultUser()) {
            return false;
        }

        // Always reads the secure table, whatever storage lockdownStorage currently points to.
        ILockdownStorage oldStorage = new SecuredLockdownStorage();

        String aliasName = oldStorage.getString(
                context.getContentResolver(), LOCKDOWN_KEY_ALIAS_NAME);
        String hashData = oldStorage.getString(
                context.getContentResolver(), LOCKDOWN_KEY_HASH_DATA);

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        boolean wifiEnabledOnLockdown = prefs.getBoolean(WIFI_ENABLEN_ON_LOCKDOWN, false);

        // Returns before anything is cleared when either old value is missing, so the old entries
        // and the preference stay as they are.
        if (TextUtils.isEmpty(aliasName) || TextUtils.isEmpty(hashData)) {
            return false;
        }

        // A lock already present in the new storage is kept and the old pair is discarded.
        // Otherwise the Wi-Fi flag is written before the key, so it is in place once isLocked
        // turns true.
        boolean wasLocked = isLocked(context);
        if (!wasLocked) {
            setLockdownWifiEnabled(context, wifiEnabledOnLockdown);
            setLockdownKey(context, aliasName, hashData);
        }

        // Runs in both branches, so a later call finds the old pair empty and returns false at the
        // check above.
        oldStorage.putString(context.getContentResolver(), LOCKDOWN_KEY_ALIAS_NAME, null);
        oldStorage.putString(context.getContentResolver(), LOCKDOWN_KEY_HASH_DATA, null);

        prefs.edit().remove(WIFI_ENABLEN_ON_LOCKDOWN).apply();
        Log.d(TAG, "Lockdown migration complete");

        // True means old data was found and cleared, not necessarily that it was copied.
        return true;
    }

}

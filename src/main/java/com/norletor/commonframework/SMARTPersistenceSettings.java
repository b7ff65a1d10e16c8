/*
 * Reads and writes device feature switches (IQ mode, USB mass storage, Ethernet, Bluetooth and
 * Wi-Fi radios, mic array, NFC), each gated by SMARTPersistenceStorage. Every feature has a
 * Configurable check and an Enabled read, which is false when the feature is not configurable and
 * otherwise defaults to true. It also has a setter that writes nothing and returns false when the
 * feature is not configurable. IQ mode is kept in Settings.System, NFC in Settings.Global, and the
 * rest in persist.cfg system properties.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.net.Uri;
import android.os.SysProperties;
import android.provider.Settings;

public final class SMARTPersistenceSettings {

    private final Context mContext;

    /**
     * A null storage makes every feature configurable.
     */
    private final SMARTPersistenceStorage mPersistenceStorage;

    public SMARTPersistenceSettings(Context context) {
        this(context, SMARTPersistenceStorage.create(context));
    }

    public SMARTPersistenceSettings(Context context,
            SMARTPersistenceStorage persistenceStorage) {
        // Keeps the application context, so the instance does not hold the caller's own context.
        mContext = context.getApplicationContext();
        mPersistenceStorage = persistenceStorage;
    }

    public boolean isIqConfigurable() {
        // IQ is the only feature gated by a disabled flag, so the storage result is negated here,
        // unlike the other checks.
        return mPersistenceStorage == null || !mPersistenceStorage.isIqDisabled();
    }

    public boolean isIqEnabled() {
        // Short-circuits: when IQ is not configurable the setting is never read and false is
        // returned. An unset setting reads as enabled.
        return isIqConfigurable() && getSystemSettingBoolean("smart_iq_mode", true);
    }

    public boolean setIqEnabled(boolean enabled) {
        // Writes only when configurable, so a false result means nothing was written.
        return isIqConfigurable() && setSystemSettingBoolean("smart_iq_mode", enabled);
    }

    public boolean isUsbMassStorageConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isUsbMassStorageEnabled();
    }

    public boolean isUsbMassStorageEnabled() {
        return isUsbMassStorageConfigurable()
                && getSystemPropertyBoolean("persist.cfg.usb_storage", true);
    }

    public boolean setUsbMassStorageEnabled(boolean enabled) {
        // Returns what the property write reports, unlike the settings-backed setters, which
        // always report success after writing.
        return isUsbMassStorageConfigurable()
                && setSystemPropertyBoolean("persist.cfg.usb_storage", enabled);
    }

    public boolean isEthernetConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isEthernetEnabled();
    }

    public boolean isEthernetEnabled() {
        return isEthernetConfigurable()
                && getSystemPropertyBoolean("persist.cfg.ethernet", true);
    }

    public boolean setEthernetEnabled(boolean enabled) {
        return isEthernetConfigurable()
                && setSystemPropertyBoolean("persist.cfg.ethernet", enabled);
    }

    public boolean isBluetoothRadioConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isBluetoothRadioEnabled();
    }

    public boolean isBluetoothRadioEnabled() {
        return isBluetoothRadioConfigurable()
                && getSystemPropertyBoolean("persist.cfg.bt_radio", true);
    }

    public boolean setBluetoothRadioEnabled(boolean enabled) {
        return isBluetoothRadioConfigurable()
                && setSystemPropertyBoolean("persist.cfg.bt_radio", enabled);
    }

    public boolean isWifiRadioConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isWifiRadioEnabled();
    }

    public boolean isWifiRadioEnabled() {
        return isWifiRadioConfigurable()
                && getSystemPropertyBoolean("persist.cfg.wifi_radio", true);
    }

    public boolean setWifiRadioEnabled(boolean enabled) {
        return isWifiRadioConfigurable()
                && setSystemPropertyBoolean("persist.cfg.wifi_radio", enabled);
    }

    public boolean isMicArrayConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isMicArrayEnabled();
    }

    public boolean isMicArrayEnabled() {
        return isMicArrayConfigurable()
                && getSystemPropertyBoolean("persist.cfg.mic_array", true);
    }

    public boolean setMicArrayEnabled(boolean enabled) {
        return isMicArrayConfigurable()
                && setSystemPropertyBoolean("persist.cfg.mic_array", enabled);
    }

    public boolean isNfcConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isNfcEnabled();
    }

    public boolean isNfcEnabled() {
        return isNfcConfigurable() && getNfcConfigBoolean("nfc_enabled", true);
    }

    public boolean setNfcEnabled(boolean enabled) {
        return isNfcConfigurable() && setNfcConfigBoolean("nfc_enabled",
                enabled);
    }

    private boolean getSystemSettingBoolean(String key, boolean defValue) {
        // Stored as 1 or 0. Any non-zero value reads as true, and a missing key yields defValue.
        return Settings.System.getInt(mContext.getContentResolver(), key, defValue ? 1 : 0) != 0;
    }

    // The result of the settings write is ignored; the value counts as set.
    private boolean setSystemSettingBoolean(String key, boolean value) {
        Settings.System.putInt(mContext.getContentResolver(), key, value ? 1 : 0);
        return true;
    }

    private static boolean getSystemPropertyBoolean(String key, boolean defValue) {
        return SysProperties.getBoolean(key, defValue);
    }

    private static boolean setSystemPropertyBoolean(String key, boolean value) {
        return SysProperties.setBoolean(key, value);
    }
    /**
     * Uses the same 1 or 0 encoding as the system settings, but in Settings.Global.
     */
    private boolean getNfcConfigBoolean(String key, boolean defValue) {
        return Settings.Global.getInt(mContext.getContentResolver(), key, defValue ? 1 : 0) != 0;
    }

    // The result of the settings write is ignored; the value counts as set.
    private boolean setNfcConfigBoolean(String key, boolean value) {
        Settings.Global.putInt(mContext.getContentResolver(), key, value ? 1 : 0);
        return true;
    }

    /**
     * Content Uri of the NFC setting, which a ContentObserver can watch for changes. The
     * property-backed features have no such Uri.
     */
    public static Uri getNfcEnabledUri() {
        return Settings.Global.getUriFor("nfc_enabled");
    }
    /**
     * Content Uri of the IQ mode setting in Settings.System, under the same key isIqEnabled reads.
     */
    public static Uri getIqModeUri() {
        return Settings.System.getUriFor("smart_iq_mode");
    }
}

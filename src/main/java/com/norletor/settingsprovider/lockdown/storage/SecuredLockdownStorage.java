/*
 * Same contract as the global variant but over the Settings.Secure table; LockdownSharedData reads
 * it as the migration source and switches to it in tests.
 */
package com.norletor.settingsprovider.lockdown.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

public class SecuredLockdownStorage implements ILockdownStorage {

    @Override
    public Uri getChangeUri(String name) {
        return Settings.Secure.getUriFor(name);
    }

    @Override
    public String getString(ContentResolver contentResolver, String name) {
        return Settings.Secure.getString(contentResolver, name);
    }

    @Override
    public boolean putString(ContentResolver cr, String name, String value) {
        return Settings.Secure.putString(cr, name, value);
    }

    @Override
    public boolean getBoolean(ContentResolver contentResolver, String name) {
        try {
            // Any nonzero stored int reads as true.
            return Settings.Secure.getInt(contentResolver, name) != 0;
        } catch (Settings.SettingNotFoundException e) {
            // A missing entry reads as false instead of passing on SettingNotFoundException.
            return false;
        }
    }

    @Override
    public boolean putBoolean(ContentResolver contentResolver, String name,
            Boolean value) {
        // The boxed Boolean is unboxed here, so a null value throws NullPointerException.
        return Settings.Secure.putInt(contentResolver, name, value ? 1 : 0);
    }
}

/*
 * Storage for named lockdown values in a settings table reached through a ContentResolver; both
 * shown implementations return the settings write result from the put methods.
 */
package com.norletor.settingsprovider.lockdown.storage;

import android.content.ContentResolver;
import android.net.Uri;

public interface ILockdownStorage {
    Uri getChangeUri(String name);
    String getString(ContentResolver contentResolver, String name);
    boolean putString(ContentResolver cr, String name, String value);
    boolean getBoolean(ContentResolver contentResolver, String name);
    boolean putBoolean(ContentResolver contentResolver, String name, Boolean value);
}

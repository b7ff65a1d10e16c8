/*
 * Provides static helpers shared by settings providers. They copy typed values into ContentValues,
 * split out prefixed keys, check network state and broadcast a UI refresh. Others match and encode
 * user ids in provider URIs and read cursor columns by declared field type.
 */
package com.norletor.settingsprovider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import java.util.Set;

/**
 * These are common utility functions and constants used by multiple SettingsProviders.
 *
 */
public abstract class SettingsProviderUtils {

  /**
   * User id that isDefaultUser compares against.
   */
  public static int DEFAULT_USER_ID = 0;
  public static int ALL_USERS_ID = -1;

  public static ContentValues splitByPrefix(ContentValues values, String prefix) {
    // Uses the same prefix rule as SettingsExtendedOption.separateFields, but the source values
    // are left untouched and only copies go into the result; "wifi.ssid" under prefix "wifi"
    // becomes "ssid".
    if (!prefix.endsWith(".")) {
      prefix += ".";
    }
    ContentValues ret = new ContentValues();
    Set<String> keySet = values.keySet();
    for (String key : keySet) {
      if (key.startsWith(prefix)) {
        String replacement = key.substring(prefix.length());
        putObjecteIntoContentValues(ret, values.get(key), replacement);
      }
    }
    return ret;
  }

  public static ContentValues buildFieldContentValues(Object value) {
    ContentValues ret = new ContentValues();
    // Wraps a single value under the key "value".
    putObjecteIntoContentValues(ret, value, "value");
    return ret;
  }

  private static void putObjecteIntoContentValues(ContentValues values, Object value,
                                                  String key) {
    if (value instanceof Integer) {
      values.put(key, (Integer) value);
    } else if (value instanceof Long) {
      values.put(key, (Long) value);
    } else if (value instanceof Boolean) {
      values.put(key, (Boolean) value);
    } else if (value instanceof Float) {
      values.put(key, (Float) value);
    } else if (value instanceof Double) {
      values.put(key, (Double) value);
    } else {
      // Any type not matched above must be a String or null, otherwise this cast throws
      // ClassCastException.
      values.put(key, (String) value);
    }
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    // False when there is no active network; true while connecting as well as when connected.
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  public static void refreshUI(Context context) {
    String action = "norletor.action.common_settings_ui.update_headers";
    // The broadcast carries no extras, so receivers only see the action.
    Intent intent = new Intent(action);
    context.sendBroadcast(intent);
  }

  public static boolean isCurrentUser(int userID) {
    // Relies on the user handle's hash code equalling its numeric user id.
    return Process.myUserHandle().hashCode() == userID;
  }

  public static boolean isDefaultUser() {
    return isCurrentUser(DEFAULT_USER_ID);
  }

  /**
   * Prefixes the URI's authority with the given user ID, unless the URI
   * already carries user info.
   * @param uri
   * @param userID
   * @return uri updated with userID
   */
  public static Uri updateUriForUser(Uri uri, int userID) {
    String authority = uri.getEncodedAuthority();
    if (TextUtils.isEmpty(uri.getUserInfo())) {
      uri = uri.buildUpon().encodedAuthority(userID + "@" + authority).build();
    }
    return uri;
  }

  public static Object readTypeFromCursor(Cursor cursor, FieldInfo.Type type, int col) {
    if(type != null) {
      switch(type) {
        case Boolean:
          String boolString = cursor.getString(col);
          // Booleans are read as text, so a stored "true" gives true and a null column gives null.
          return (boolString == null) ? null : Boolean.valueOf(boolString);
        case Number:
          // Number columns are read as long whatever their stored type.
          return cursor.getLong(col);
        case String:
          return cursor.getString(col);
        default:
          // Other declared types, and a null type, fall through to inspecting the column's stored
          // type.
          break;
      }
    }
    switch (cursor.getType(col)) {
      case Cursor.FIELD_TYPE_INTEGER:
        return cursor.getInt(col);
      case Cursor.FIELD_TYPE_FLOAT:
        return cursor.getFloat(col);
      default:
        // Null, text and blob columns all go through getString.
        return cursor.getString(col);
    }
  }
}

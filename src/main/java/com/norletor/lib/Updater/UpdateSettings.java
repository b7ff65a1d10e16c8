/*
 * Static helpers that read and write updater settings, mostly through a content provider with one
 * URI per setting under UPDATER_PROVIDER_URI. The selected channel goes through AdvancedSettings,
 * firmware recovery through a system property, and the update-disable flag through a system
 * setting. Most provider getters query their URI, read column 0 or a named column of the first
 * row, and fall back to a default when the cursor is null or empty, closing the cursor in finally.
 * Channel reads chain from the selected channel to the system channel to STABLE. The firmware
 * helpers list ids, filter them by FirmwareIds class type, and fetch versions by passing ids as
 * selection arguments.
 */
package com.norletor.lib.Updater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SysProperties;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.provider.AdvancedSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UpdateSettings {

  private static final String TAG = "UpdateSettings";

  /**
   * Protected rather than private, so subclassing remains possible even though every member is
   * static.
   */
  protected UpdateSettings() {}

  public static final String UPDATER_PROVIDER_AUTHORITY = "com.norletor.kappsystemupdater.updater_provider";
  public static final Uri UPDATER_PROVIDER_URI = Uri.parse("content://" + UPDATER_PROVIDER_AUTHORITY);
  /**
   * Unlike the other URIs, this one is built by AdvancedSettings and not under the updater
   * provider authority.
   */
  public static final Uri SELECTED_CHANNEL_URI = AdvancedSettings.buildFieldUri("Channel");

  /**
   * Each key string serves both as the last path segment of its URI and, for writes, as the
   * ContentValues column name.
   */
  public static final String AUTO_UPDATE_ENABLED_KEY = "AutoUpdateEnabled";
  public static final Uri AUTO_UPDATE_ENABLED_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, AUTO_UPDATE_ENABLED_KEY);
  public static final String AUTO_UPDATE_DELAY_KEY = "AutoUpdateDelay";
  public static final Uri AUTO_UPDATE_DELAY_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, AUTO_UPDATE_DELAY_KEY);
  public static final String SYSTEM_CHANNEL_KEY = "SystemUpdateChannel";
  public static final String SELECTED_CHANNEL_KEY = "Channel";
  public static final Uri SYSTEM_CHANNEL_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, SYSTEM_CHANNEL_KEY);
  public static final String PART_NUMBER_HW_REV_KEY = "PartNumberHwKey";
  public static final Uri PART_NUMBER_HW_REV_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, PART_NUMBER_HW_REV_KEY);
  public static final String UPDATER_STATE_KEY = "UpdaterState";
  public static final Uri UPDATER_STATE_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, UPDATER_STATE_KEY);
  public static final String UPDATER_STATUS_KEY = "UpdaterStatus";
  public static final Uri UPDATER_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, UPDATER_STATUS_KEY);

  public static final String DAY_ONE_STATUS_KEY = "DayOneUpdateStatus";
  public static final Uri DAY_ONE_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, DAY_ONE_STATUS_KEY);

  public static final String FIRMWARE_LIST_KEY = "FirmwareList";
  /**
   * FirmwareObserver compares incoming URIs with this one; for any other URI it parses the last
   * segment as a firmware id.
   */
  public static final Uri FIRMWARE_LIST_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, FIRMWARE_LIST_KEY);
  public static final String FIRMWARE_VERSIONS_KEY = "FirmwareVersions";
  public static final Uri FIRMWARE_VERSIONS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, FIRMWARE_VERSIONS_KEY);

  /**
   * These column names are looked up by name in the firmware and day-one rows, whereas
   * single-value settings are read from column 0.
   */
  public static final String COLUMN_FIRMWARE_ID = "firmware_id";
  public static final String COLUMN_FIRMWARE_VERSION = "firmware_version";
  public static final String COLUMN_REQUIRED = "required";

  public static final String COLUMN_STATE = "state";
  public static final String COLUMN_PREVIOUS_STATE = "prev_state";
  public static final String COLUMN_CHECK_UPDATE_STATUS = "check_update_status";
  public static final String COLUMN_CHECK_UPDATE_TIME = "check_update_time";
  public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
  public static final String COLUMN_PROGRESS = "progress";
  public static final String COLUMN_SYSTEM_VERSION = "system_version";
  public static final String COLUMN_FIRMWARE_VERSIONS = "firmware_versions";

  public static Channel getSelectedChannel(Context context) {
    // The default passed is UNKNOWN's code, -1, and any stored value outside 0..2 also maps to
    // UNKNOWN, so both cases fall through to the system channel.
    Channel channel = Channel.fromInteger(AdvancedSettings.getSelectedUpdateChannel(context, Channel.UNKNOWN.getIntegerValue()));
    // getSystemChannel never returns UNKNOWN, so neither does this method; for example, a stored 5
    // becomes UNKNOWN, then the system channel, or STABLE if that is unset.
    if (channel == Channel.UNKNOWN) {
      Log.d(TAG, "Selected channel is UNKNOWN. Use system channel");
      channel = getSystemChannel(context);
    }

    Log.d(TAG, "selectedChannel " + channel);

    return channel;
  }

  public static boolean setSelectedChannel(Context context, Channel channel) {
    // Rejecting UNKNOWN keeps its -1 code from being stored; otherwise the result is whatever
    // AdvancedSettings reports.
    if (channel == Channel.UNKNOWN) {
      Log.w(TAG, "Can't set selected channel to UNKNOWN");
      return false;
    }

    return AdvancedSettings.setSelectedUpdateChannel(context, channel.getIntegerValue());
  }

  public static Channel getSystemChannel(Context context) {
    Channel channel = Channel.UNKNOWN;

    Cursor cursor = context.getContentResolver().query(SYSTEM_CHANNEL_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          // The channel code is taken from column 0 of the first row without checking the column
          // name.
          int index = cursor.getInt(0);
          channel = Channel.fromInteger(index);
        }
      } finally {
        cursor.close();
      }
    }

    // A null cursor, an empty result and a code outside 0..2 all end up here as STABLE.
    if (channel == Channel.UNKNOWN) {
      channel = Channel.STABLE;
      Log.d(TAG, "System channel is UNKNOWN. Using STABLE");
    }

    Log.d(TAG, "systemChannel " + channel);

    return channel;
  }

  public static boolean setSystemChannel(Context context, Channel channel) {
    if (channel == Channel.UNKNOWN) {
      Log.w(TAG, "Can't set system channnel to UNKNOWN");
      return false;
    }

    ContentValues values = new ContentValues();
    values.put(SYSTEM_CHANNEL_KEY, channel.getIntegerValue());
    // The updated row count is discarded, so true only means the channel was not UNKNOWN.
    context.getContentResolver().update(SYSTEM_CHANNEL_URI, values, null, null);

    Log.d(TAG, "setSystemChannel " + channel);

    return true;
  }

  public static int getPartNumberAndHwRev(Context context) {
    // 0 is returned when there is no cursor or no row, which cannot be told apart from a stored 0.
    int result = 0;
    Cursor cursor = context.getContentResolver().query(PART_NUMBER_HW_REV_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          result = cursor.getInt(0);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  public static int getAutoUpdateDelay(Context context, int defaultValue) {
    int result = defaultValue;
    Cursor cursor = null;
    // Unlike most getters here, the query is inside the try, so an IllegalArgumentException from
    // the resolver is logged and defaultValue is returned.
    try {
      cursor = context.getContentResolver().query(AUTO_UPDATE_DELAY_URI, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        result = cursor.getInt(0);
      }
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "Failed read auto update delay: ", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public static boolean setAutoUpdateDelay(Context context, int delay) {
    try {
      // The row count of the update is discarded, so true means only that no
      // IllegalArgumentException was thrown.
      ContentValues values = new ContentValues(1);
      values.put(AUTO_UPDATE_DELAY_KEY, delay);
      context.getContentResolver().update(AUTO_UPDATE_DELAY_URI, values, null, null);
      return true;
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "Failed set enable auto update: ", e);
      return false;
    }
  }

  public static boolean isEnableAutoUpdate(Context context) {
    // Starting at true means that a null cursor, an empty result or a caught exception all report
    // auto update as enabled.
    boolean result = true;
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(AUTO_UPDATE_ENABLED_URI, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        String index = cursor.getString(0);
        // Boolean.parseBoolean ignores case and returns false for anything other than "true",
        // including null; for example, "TRUE" gives true and "1" gives false.
        result = Boolean.parseBoolean(index);
      }
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "Failed read enable auto update: ", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public static boolean setEnableAutoUpdate(Context context, boolean enable) {
    try {
      ContentValues values = new ContentValues(1);
      // Written as a boolean value, while isEnableAutoUpdate reads it back as a string and parses
      // it.
      values.put(AUTO_UPDATE_ENABLED_KEY, enable);
      context.getContentResolver().update(AUTO_UPDATE_ENABLED_URI, values, null, null);
      return true;
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "Failed set enable auto update: ", e);
      return false;
    }
  }

  public static UpdateState getUpdaterState(Context context, UpdateState defaultValue) {
    UpdateState state = defaultValue;

    Cursor cursor = context.getContentResolver().query(UPDATER_STATE_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          String index = cursor.getString(0);
          // Column 0 holds the constant name; unmatched text is logged by UpdateState.fromString
          // and becomes defaultValue.
          state = UpdateState.fromString(index, defaultValue);
        }
      } finally {
        cursor.close();
      }
    }

    return state;
  }

  public static UpdateStatus getUpdaterStatus(Context context) {
    // A default-built status is kept when there is no cursor or no row; otherwise the Builder
    // receives the cursor positioned on the first row, before the finally block closes it.
    UpdateStatus status = new UpdateStatus.Builder().build();

    Cursor cursor = context.getContentResolver().query(UPDATER_STATUS_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          status = new UpdateStatus.Builder(cursor).build();
        }
      } finally {
        cursor.close();
      }
    }

    return status;
  }

  public static boolean setUpdaterStatus(Context context, UpdateStatus status) {
    ContentValues values = new ContentValues();
    status.writeContentValues(values);
    // Unlike the other setters, success here requires the provider to report at least one updated
    // row.
    return context.getContentResolver().update(UPDATER_STATUS_URI, values, null, null) != 0;
  }

  public static boolean isDayOneUpdateRequired(Context context) {
    Cursor cursor = context.getContentResolver().query(DAY_ONE_STATUS_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          // Looked up by name. A missing column, an empty result or a null cursor gives false, and
          // only the exact, case-sensitive string "true" counts. Returning inside try still runs
          // finally, so the cursor is closed.
          int columnIndex = cursor.getColumnIndex(COLUMN_REQUIRED);
          if (columnIndex != -1) {
            String required = cursor.getString(columnIndex);
            return "true".equals(required);
          }
        }
      } finally {
        cursor.close();
      }
    }
    return false;
  }

  public static Collection<Integer> getFirmwareList(Context context) {
    Collection<Integer> list = new ArrayList<Integer>();
    Cursor cursor = context.getContentResolver().query(FIRMWARE_LIST_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          // The do/while after moveToFirst visits every row, including the first. Rows without a
          // firmware_id column are skipped, and duplicate ids are kept.
          do {
            int firmwareIdIndex = cursor.getColumnIndex(COLUMN_FIRMWARE_ID);
            if (firmwareIdIndex != -1) {
              list.add(cursor.getInt(firmwareIdIndex));
            }
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }
    return list;
  }

  public static Collection<Integer> getFirmwareList(Context context, int classType) {
    // Created only on the first match; when nothing matches, the immutable empty list is returned,
    // so callers must not add to the result.
    Collection<Integer> deviceIdList = null;
    Collection<Integer> firmwareIdList = getFirmwareList(context);

    // For example, ids [1, 12, 2] with CLASS_TOUCH give [1, 12], because 0x0001 and 0x000C both
    // map to CLASS_TOUCH.
    for (int id : firmwareIdList) {
      if (FirmwareIds.getClassType(id) == classType) {
        if (deviceIdList == null) {
          deviceIdList = new ArrayList<Integer>();
        }
        deviceIdList.add(id);
      }
    }
    return deviceIdList != null ? deviceIdList : Collections.<Integer>emptyList();
  }

  public static String getFirmwareVersion(Context context, int firmwareId) {
    // The id is passed as the only selection argument with no selection clause; how it filters
    // rows is up to the provider.
    Cursor cursor = context.getContentResolver().query(FIRMWARE_VERSIONS_URI, null, null, new String[]{String.valueOf(firmwareId)}, null);
    if (cursor != null) {
      try {
        // Only the first row is read. The method returns null when there is no cursor, no row or
        // no firmware_version column.
        if (cursor.moveToFirst()) {
          int firmwareVersionIndex = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSION);
          if (firmwareVersionIndex != -1) {
            return cursor.getString(firmwareVersionIndex);
          }
        }
      } finally {
        cursor.close();
      }
    }
    return null;
  }

  public static Map<Integer,String> getFirmwareVersions(Context context, Collection<Integer> firmwareIds) {
    Map<Integer,String> firmwareVersions = new HashMap<Integer,String>();
    String[] selection = null;
    // A null or empty collection leaves selection null, so the query is sent without id arguments;
    // for example, ids {3, 8} become selectionArgs ["3", "8"].
    if (firmwareIds != null && !firmwareIds.isEmpty()) {
      selection = new String[firmwareIds.size()];
      int i = 0;
      for (Integer firmwareId : firmwareIds) {
        selection[i++] = String.valueOf(firmwareId);
      }
    }
    Cursor cursor = context.getContentResolver().query(FIRMWARE_VERSIONS_URI, null, null, selection, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          do {
            int firmwareIdIndex = cursor.getColumnIndex(COLUMN_FIRMWARE_ID);
            int firmwareVersionIndex = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSION);
            if (firmwareIdIndex != -1 && firmwareVersionIndex != -1) {
              int firmwareId = cursor.getInt(firmwareIdIndex);
              String firmwareVersion = cursor.getString(firmwareVersionIndex);
              // When a later row has the same id, its version replaces the earlier one in the map.
              firmwareVersions.put(firmwareId, firmwareVersion);
            }
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }
    return firmwareVersions;
  }

  public static boolean isEnableAutoFirmwareRecovery(Context context) {
    // Read from the persist.auto.fw.recovery system property rather than the provider, with true
    // passed as the default.
    return SysProperties.getBoolean("persist.auto.fw.recovery", true);
  }

  public static boolean setEnableAutoFirmwareRecovery(Context context, boolean enable) {
    // The result is the flag that SysProperties returns for the write.
    return SysProperties.setBoolean("persist.auto.fw.recovery", enable);
  }

  public static boolean isUpdateDisabled(Context context) {
    // Only the exact value 1 disables updates; an absent setting reads as 0, and a value such as 2
    // counts as enabled.
    int disable = Settings.System.getInt(context.getContentResolver(), "disable.update.and.welcome", 0);
    return disable == 1;
  }

}

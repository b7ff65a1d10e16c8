/*
 * Lists the possible outcomes of an update check and parses an outcome from its constant name,
 * falling back to a default the caller supplies.
 */
package com.norletor.lib.Updater;

import android.util.Log;

public enum CheckUpdateStatus {
  IDLE,
  RUNNING,
  SUCCESS,
  NO_INTERNET_CONNECTION,
  CANT_REACH_UPDATE_SERVICE,
  UNKNOWN_ERROR,
  ALREADY_USING_LATEST_VERSION,
  NO_ENTITY_ON_SERVER,
  DOWNGRADE_NOT_ALLOWED,;

  public static CheckUpdateStatus fromString(String status, CheckUpdateStatus defaultValue) {
    if (status != null) {
      for (CheckUpdateStatus value : values()) {
        if (value.toString().equals(status)) {
          return value;
        }
      }
      // Reached only for a non-null name that matches no constant; null returns the default
      // without logging.
      Log.w("CheckUpdateStatus", "unknown status: " + status);
    }
    return defaultValue;
  }
}

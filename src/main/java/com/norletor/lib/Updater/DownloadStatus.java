/*
 * Lists download states and parses one from its constant name, returning the caller's default for
 * null or unmatched text.
 */
package com.norletor.lib.Updater;

import android.util.Log;

public enum DownloadStatus {
  IDLE,
  RUNNING,
  WAIT_FOR_CONNECTION,
  NO_INTERNET_CONNECTION,
  CANT_REACH_UPDATE_SERVICE,
  FILE_ERROR,
  INSUFFICIENT_SPACE,
  UNKNOWN_ERROR,
  ;

  public static DownloadStatus fromString(String status, DownloadStatus defaultValue) {
    if (status != null) {
      for (DownloadStatus value : values()) {
        if (value.toString().equals(status)) {
          return value;
        }
      }
      // Only unmatched non-null names are logged.
      Log.w("DownloadStatus", "unknown status: " + status);
    }
    return defaultValue;
  }
}

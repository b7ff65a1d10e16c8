/*
 * Lists the updater's phases and parses one from its constant name; null returns the default, and
 * unmatched text logs a warning first.
 */
package com.norletor.lib.Updater;

import android.util.Log;

public enum UpdateState {
  IDLE,
  CHECK_FOR_UPDATE,
  DOWNLOADING,
  READY_TO_INSTALL,
  INSTALLING;

  public static UpdateState fromString(String status, UpdateState defaultValue) {
    if (status != null) {
      for (UpdateState value : values()) {
        if (value.toString().equals(status)) {
          return value;
        }
      }
      Log.w("UpdateState", "unknown state: " + status);
    }
    return defaultValue;
  }

}

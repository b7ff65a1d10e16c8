/*
 * Turns content-change notifications into two callbacks. A change to
 * UpdateSettings.FIRMWARE_LIST_URI calls onFirmwareListChanged. Any other URI whose last path
 * segment parses as an int calls onFirmwareVersionChanged with that id. onChange is final, so
 * subclasses react only by overriding the two empty hooks.
 */
package com.norletor.lib.Updater;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class FirmwareObserver extends ContentObserver {

  private static final String TAG = "FirmwareObserver";

  public FirmwareObserver(Handler handler) {
    super(handler);
  }

  @Override
  public final void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange, uri);
    if (UpdateSettings.FIRMWARE_LIST_URI.equals(uri)) {
      onFirmwareListChanged();
    } else {
      final String firmwareString = uri.getLastPathSegment();
      // A URI with no path segment yields null and is ignored without logging.
      if (firmwareString != null) {
        try {
          int firmwareId = Integer.parseInt(firmwareString);
          onFirmwareVersionChanged(firmwareId);
        } catch (NumberFormatException e) {
          Log.e(TAG, "Failed parse firmware id: " + firmwareString);
        }
      }
    }
  }

  public void onFirmwareListChanged() {
  }

  public void onFirmwareVersionChanged(int firmwareId) {
  }
}

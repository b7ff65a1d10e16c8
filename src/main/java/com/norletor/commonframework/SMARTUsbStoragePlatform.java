/*
 * Resolves the filesystem directory of a storage volume: on Android R and later it uses
 * StorageVolume.getDirectory, and on older releases it builds /storage/<uuid> for mounted volumes.
 */
package com.norletor.commonframework;

import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageVolume;

import java.io.File;

final class SMARTUsbStoragePlatform {
    private static final String USB_MOUNT_DIR = "/storage";

    private SMARTUsbStoragePlatform() {
    }

    public static File getUsbStorageDir(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        } else if (!Environment.MEDIA_MOUNTED.equals(volume.getState()) &&
                   !Environment.MEDIA_MOUNTED_READ_ONLY.equals(volume.getState())) {
            // Before R, a volume that is neither mounted nor mounted read-only has no path.
            return null;
        }

        final String uuid = volume.getUuid();
        // Example: the UUID ABCD-1234 gives /storage/ABCD-1234, and a volume without a UUID gives
        // null.
        return uuid != null ? new File(USB_MOUNT_DIR, uuid) : null;
    }
}

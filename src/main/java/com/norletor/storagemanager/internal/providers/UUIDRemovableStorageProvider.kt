/*
 * Lists removable volumes that are mounted and have a UUID, naming each by its description and
 * placing it under /storage/<uuid>.
 */
package com.norletor.storagemanager.internal.providers

import android.content.Context
import android.os.Environment
import android.os.storage.StorageManager
import com.norletor.storagemanager.StorageDevice
import com.norletor.storagemanager.internal.IRemovableStorageProvider

private const val UUID_MOUNT_PATH = "/storage"

internal class UUIDRemovableStorageProvider(private val context: Context) :
    IRemovableStorageProvider {
    override fun getMountedStorageDevices(): List<StorageDevice> {
        // A null or non-StorageManager service makes the as? cast yield null, so an empty list is
        // returned.
        return (context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager)
            ?.storageVolumes
            ?.filter { it.isRemovable && it.state == Environment.MEDIA_MOUNTED && it.uuid != null }
            ?.map { volume ->
                StorageDevice(
                    name = volume.getDescription(context),
                    path = "$UUID_MOUNT_PATH/${volume.uuid}"
                )
            }
            ?: emptyList()
    }
}

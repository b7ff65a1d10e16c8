/*
 * Reports at most one removable device at a fixed mount path, judging presence only by whether the
 * block device directory holds an sd-prefixed entry; the mount path itself is never checked.
 */
package com.norletor.storagemanager.internal.providers

import com.norletor.storagemanager.StorageDevice
import com.norletor.storagemanager.internal.IRemovableStorageProvider
import java.io.File

private const val BLOCK_DEVICE_MOUNT_PATH = "/dev/block"
private const val BLOCK_DEVICE_PATTERN = "sd"
private const val AM30_MOUNT_PATH = "/storage/udisk"

internal class AM30RemovableStorageProvider : IRemovableStorageProvider {
    override fun getMountedStorageDevices(): List<StorageDevice> {
        return if (isRemovableStorageMounted()) {
            listOf(
                StorageDevice(
                    name = "",
                    path = AM30_MOUNT_PATH
                )
            )
        } else {
            emptyList()
        }
    }

    // A removable drive shows up as an sd* block device.
    private fun isRemovableStorageMounted(): Boolean {
        // listFiles returns null when the directory is missing or unreadable, which counts as no
        // drive mounted.
        return File(BLOCK_DEVICE_MOUNT_PATH).listFiles()?.any { file ->
            file.name.startsWith(BLOCK_DEVICE_PATTERN)
        } ?: false
    }
}

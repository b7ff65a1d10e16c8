/*
 * Contract for providers that list currently mounted removable storage devices.
 */
package com.norletor.storagemanager.internal

import com.norletor.storagemanager.StorageDevice

interface IRemovableStorageProvider {
    fun getMountedStorageDevices(): List<StorageDevice>
}

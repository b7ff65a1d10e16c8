/*
 * Lists mounted removable storage and streams mount changes; closeable.
 */
package com.norletor.storagemanager

import io.reactivex.Observable

interface IRemovableStorageManager : AutoCloseable {
    fun getMountedStorageDevices(): List<StorageDevice>
    fun monitor(): Observable<StorageEvent>
}

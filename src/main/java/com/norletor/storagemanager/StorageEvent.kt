/*
 * Events for `monitor`: a current snapshot, or one device mounted or unmounted.
 */
package com.norletor.storagemanager

sealed class StorageEvent {
    data class Current(val devices: Collection<StorageDevice>) : StorageEvent()
    data class Mounted(val device: StorageDevice) : StorageEvent()
    data class Unmounted(val device: StorageDevice) : StorageEvent()
}

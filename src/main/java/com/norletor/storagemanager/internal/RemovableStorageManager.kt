/*
 * Lists removable storage volumes and turns raw mount events into named storage events.
 * Construction registers the media receiver and close unregisters it, so the receiver stays
 * registered for the manager's whole lifetime. Device listing reads the platform StorageManager
 * volumes and keeps only those for which SMARTUsbStorage yields a directory. monitor emits a
 * snapshot of the current devices first, then one event per receiver event, using a path-to-name
 * map so that an unmount can still report a name learned earlier.
 */
package com.norletor.storagemanager.internal

import android.content.Context
import android.os.storage.StorageManager
import com.norletor.commonframework.SMARTUsbStorage
import com.norletor.storagemanager.IRemovableStorageManager
import com.norletor.storagemanager.StorageDevice
import com.norletor.storagemanager.StorageEvent
import io.reactivex.Observable
import timber.log.Timber

class RemovableStorageManager(
    private val context: Context,
    private val mediaMountedReceiver: IMediaMountedReceiver
) : IRemovableStorageManager {

    init {
        mediaMountedReceiver.register()
    }

    override fun getMountedStorageDevices(): List<StorageDevice> {
        // Returns an empty list instead of failing when the service is absent or is not a
        // StorageManager.
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            ?: return emptyList()

        val storageVolumes = storageManager.storageVolumes ?: return emptyList()

        // Volumes for which getUsbStorageDir gives null are dropped; the directory is fetched
        // again in map to build the absolute path.
        return storageVolumes
            .filter { SMARTUsbStorage.getUsbStorageDir(it) != null }
            .map { StorageDevice(SMARTUsbStorage.getUsbStorageName(context, it), SMARTUsbStorage.getUsbStorageDir(it).absolutePath) }
    }

    override fun close() {
        mediaMountedReceiver.unregister()
    }

    override fun monitor(): Observable<StorageEvent> {
        // Remembers device names by path so unmount events can still report the name
        val mediaNameFromPath = mutableMapOf<String, String>()
        return mediaMountedReceiver.events
            .doOnNext {
                if (it is MediaEvent.Mounted) {
                    // Looks the path up in a fresh listing so its name is stored before map reads
                    // it; a path not found there yields a device with an empty name.
                    val storageDevice = getMountedStorageDevices().find { device -> device.path == it.path }
                    if (storageDevice != null) {
                        mediaNameFromPath[storageDevice.path] = storageDevice.name
                    }
                }
            }
            .map {
                when (it) {
                    is MediaEvent.Mounted -> StorageEvent.Mounted(StorageDevice(mediaNameFromPath[it.path] ?: "", it.path))
                    is MediaEvent.Unmounted -> StorageEvent.Unmounted(StorageDevice(mediaNameFromPath[it.path] ?: "", it.path))
                }
            }
            .doOnNext {
                // Runs after map, so the Unmounted event still carries the stored name before the
                // entry is dropped.
                if (it is StorageEvent.Unmounted) {
                    mediaNameFromPath.remove(it.device.path)
                }
            }
            .startWith(StorageEvent.Current(getMountedStorageDevices()))
            .doOnNext {
                when (it) {
                    is StorageEvent.Mounted -> Timber.d("Removable Storage Mounted ${it.device.name} ${it.device.path}")
                    is StorageEvent.Unmounted -> Timber.d("Removable Storage Unmounted ${it.device.name} ${it.device.path}")
                    is StorageEvent.Current -> it.devices.forEach { device ->
                        Timber.d("Removable Storage Current ${device.name} ${device.path}")
                        mediaNameFromPath[device.path] = device.name
                    }
                }
            }
    }
}

/*
 * Builds the storage manager, wiring it to a `MediaMountedReceiver` created from the same context.
 */
package com.norletor.storagemanager

import android.content.Context
import com.norletor.storagemanager.internal.RemovableStorageManager
import com.norletor.storagemanager.internal.receivers.MediaMountedReceiver

fun createRemovableStorageManager(context: Context): IRemovableStorageManager {
    return RemovableStorageManager(context, MediaMountedReceiver(context))
}

/*
 * Contract for a registrable source of mount and unmount events.
 */
package com.norletor.storagemanager.internal

import io.reactivex.Observable

interface IMediaMountedReceiver {

    val events: Observable<MediaEvent>

    fun register()

    fun unregister()
}

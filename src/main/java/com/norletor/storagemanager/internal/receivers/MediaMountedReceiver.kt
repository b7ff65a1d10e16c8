/*
 * Turns USB storage mount and unmount broadcasts into a stream of MediaEvent values that carry the
 * storage path. Callers subscribe to events, then call register to start listening and unregister
 * to stop. Events sent before a subscription are not replayed to it.
 */
package com.norletor.storagemanager.internal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.norletor.storagemanager.internal.IMediaMountedReceiver
import com.norletor.storagemanager.internal.MediaEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class MediaMountedReceiver(private val context: Context) : BroadcastReceiver(),
    IMediaMountedReceiver {
    private val eventsPublisher = PublishSubject.create<MediaEvent>()

    /**
     * Typed as Observable so outside code can only subscribe, not push events.
     */
    override val events: Observable<MediaEvent> = eventsPublisher

    override fun register() {
        val intentFilter = IntentFilter().apply {
            addAction("com.norletor.intent.USB_STORAGE_MOUNTED")
            addAction("com.norletor.intent.USB_STORAGE_UNMOUNTED")
        }
        context.registerReceiver(this, intentFilter)
    }

    override fun unregister() {
        // Must follow register, because Android throws IllegalArgumentException for a receiver
        // that is not registered.
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a storage-path extra is dropped and emits nothing.
        val path = intent.getStringExtra("storage-path") ?: return
        // Any other action emits nothing.
        when (intent.action) {
            "com.norletor.intent.USB_STORAGE_MOUNTED" -> {
                eventsPublisher.onNext(MediaEvent.Mounted(path))
            }
            "com.norletor.intent.USB_STORAGE_UNMOUNTED" -> {
                eventsPublisher.onNext(MediaEvent.Unmounted(path))
            }
        }
    }
}

/*
 * Binds to a service named by package and class, and publishes each connection as a `Holder`
 * wrapping the cast binder, or null after a disconnect. The `Holder` wrapper exists because RxJava
 * 2 subjects reject null items. Construction attempts a bind at once. A failed bind or a
 * disconnect posts a retry on the main looper every five seconds until `bindService` succeeds.
 * `serviceBound` records whether `unbindService` is owed, and `cleanup` unbinds and cancels any
 * pending retry.
 */
package com.norletor.lockscreenclient

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class ServiceClient<T>(private val context: Context,
                       private val pkg: String,
                       private val cls: String,
                       private val cast: (IBinder) -> T) {

    class Holder<T>(val value: T?)

    private var serviceBound = false

    /**
     * Replays the latest holder, so a later subscriber still sees the current connection.
     */
    val connectionPublisher: BehaviorSubject<Holder<T>> = BehaviorSubject.create()
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("Service $cls connected.")
            cancelRebindTry()
            connectionPublisher.onNext(Holder(cast(service)))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("Service $cls disconnected.")
            connectionPublisher.onNext(Holder(null))
            // The retry unbinds first, then binds again from a clean state.
            tryRebindService()
        }
    }
    private val rebindRunnable: Runnable = object : Runnable {
        override fun run() {
            disconnect(context)
            if (!initConnection(context)) {
                Timber.d("Service $cls not bound, retry.")
                tryRebindService()
            }
        }
    }

    init {
        // Runs synchronously on the constructing thread, not through the handler.
        rebindRunnable.run()
    }

    private fun cancelRebindTry() {
        handler.removeCallbacks(rebindRunnable)
    }

    private fun tryRebindService() {
        handler.postDelayed(rebindRunnable, SERVICE_REBIND_DELAY)
    }

    private fun initConnection(context: Context): Boolean {
        try {
            if (!serviceBound) {
                val intent = Intent().apply {
                    component = ComponentName(pkg, cls)
                }
                // A false return, or an exception here, leaves `serviceBound` false so the caller
                // schedules a retry.
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception initializing $cls service connection.")
        }
        return serviceBound
    }

    private fun disconnect(context: Context) {
        cancelRebindTry()
        if (serviceBound) {
            context.unbindService(serviceConnection)
        }
        // Cleared even when not bound, so the next `initConnection` always binds anew.
        serviceBound = false
    }

    fun cleanup() {
        disconnect(context)
    }

    companion object {
        /**
         * 5000 ms between bind attempts.
         */
        private const val SERVICE_REBIND_DELAY = 1000L * 5
    }
}

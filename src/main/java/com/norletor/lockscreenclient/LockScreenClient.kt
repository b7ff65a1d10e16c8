/*
 * Tracks whether a lock screen is showing and republishes it as a stream of `LockScreenStatus`
 * values. The client subscribes to the service client's connection stream. Each live binder gets
 * the callback registered, and a null one resets the status to `QUERYING`. Callback invocations
 * then push `LOCKED` or `UNLOCKED`. Call `cleanup` to unregister the callback and drop the
 * subscription.
 */
package com.norletor.lockscreenclient

import com.norletor.lockscreen.ILockScreenStatus
import com.norletor.lockscreen.ILockScreenStatusCallback
import io.reactivex.disposables.SerialDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import timber.log.Timber

class LockScreenClient(val serviceClient: ServiceClient<ILockScreenStatus>) {

    enum class LockScreenStatus {
        QUERYING,
        UNLOCKED,
        LOCKED
    }

    private var lockScreenConnection: ILockScreenStatus? = null

    /**
     * Serialized because `onNext` comes from both the connection subscription and binder callback
     * threads. As a `BehaviorSubject`, it replays the latest status to late subscribers.
     */
    val statusPublisher: Subject<LockScreenStatus> = BehaviorSubject.create<LockScreenStatus>().toSerialized()

    private val disposable = SerialDisposable()

    private val statusCallback = object : ILockScreenStatusCallback.Stub() {
        override fun onLockScreenStatusChange(isShowing: Boolean) {
            val status = if (isShowing) {
                LockScreenStatus.LOCKED
            } else {
                LockScreenStatus.UNLOCKED
            }
            statusPublisher.onNext(status)
        }
    }

    init {
        statusPublisher.onNext(LockScreenStatus.QUERYING)
        disposable.set(
                serviceClient.connectionPublisher.subscribe(
                        { holder: ServiceClient.Holder<ILockScreenStatus> ->
                            if (holder.value == null) {
                                statusPublisher.onNext(LockScreenStatus.QUERYING)
                            } else {
                                try {
                                    // If this throws, the error is only logged and the status
                                    // stays at its previous value.
                                    holder.value.setStatusCallback(statusCallback)
                                } catch (e: Exception) {
                                    Timber.d(e, "Exception setting status callback.")
                                }
                            }
                            // Null is stored too, so `cleanup` skips removal while disconnected.
                            lockScreenConnection = holder.value
                        },
                        { t -> Timber.e(t, "Error getting service connection.") }
                )
        )
    }

    fun cleanup() {
        lockScreenConnection?.let {
            try {
                it.removeStatusCallback(statusCallback)
            } catch (e: Exception) {
                Timber.d(e, "Exception removing status callback.")
            }
        }
        // Setting null disposes the current subscription.
        disposable.set(null)
    }
}

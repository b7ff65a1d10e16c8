/*
 * Coordinates exclusive use of file paths between AccessManager instances that talk through
 * broadcasts guarded by PERMISSION_LOCK. Outgoing requests are built by requestFactory and
 * registered with tracker; when they finish, granted paths are recorded as owned locks. Incoming
 * lock-request broadcasts from other senders are answered per path from tracker state and the
 * optional releaseLockRequest callback, and release broadcasts are passed on to pending requests.
 * Every read or change of tracker happens inside synchronized(lock). Receivers are registered in
 * init and unregistered in close, so close should be called once per instance.
 */
package com.norletor.homescreen.accessmanager.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import com.norletor.homescreen.accessmanager.IAccessManager
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.RequestReleaseResponse
import io.reactivex.Single
import java.io.File

/**
 * releaseLockRequest decides whether an owned lock may be handed to another sender; while it is
 * null, another sender's request for an owned path is rejected.
 */
internal class AccessManager(
    private val context: Context,
    private val id: String,
    private val name: String,
    private val tracker: ILockTracker,
    private val requestFactory: ILockRequestFactory,
    private var releaseLockRequest: ((lockPath: String) -> RequestReleaseResponse)?
) : IAccessManager {

    private val TAG = AccessManager::class.java.simpleName
    /**
     * Monitor shared by the public methods, the request completion callback and both receivers, so
     * tracker is never touched by two threads at once.
     */
    private val lock = Object()

    override fun close() {
        Log.d(TAG, "$name $id: Close AccessManager.")
        // After this, any lock request still handled treats owned paths as not releasable.
        releaseLockRequest = null
        context.unregisterReceiver(lockReleasedReceiver)
        context.unregisterReceiver(releaseLockRequestReceiver)
    }

    override fun isOwnedOrRequestedLock(path: String): Boolean = synchronized(lock) {
        // Canonicalising maps different spellings of one file, such as relative paths or "..", to
        // a single tracker key; File.canonicalPath can throw IOException.
        val canonicalLockPath = File(path).canonicalPath
        tracker.isOwnedOrRequestedLock(canonicalLockPath).toIsOwnedOrRequested()
    }

    override fun request(
        path: String,
        response: (response: RequestLockResponse) -> Unit
    ) {
        // Single-path form of the immediate request; an empty result map is reported as REJECTED.
        request(listOf(path)) {
            response(it.values.firstOrNull() ?: RequestLockResponse.REJECTED)
        }
    }

    override fun request(
        paths: List<String>,
        response: (resultMap: Map<String, RequestLockResponse>) -> Unit
    ): ILockRequest = synchronized(lock) {
        // Immediate request, unlike the waiting request built with a timeout in the overload
        // below.
        val lockRequest = requestFactory.createImmediateLockRequest(paths)
        makeRequestForLocks(lockRequest, response)
        lockRequest
    }

    override fun request(
        path: String,
        timeoutInSeconds: Int,
        response: (response: RequestLockResponse) -> Unit
    ) = request(listOf(path), timeoutInSeconds) {
        response(it.values.firstOrNull() ?: RequestLockResponse.REJECTED)
    }

    override fun request(
        paths: List<String>,
        timeoutInSeconds: Int,
        response: (resultMap: Map<String, RequestLockResponse>) -> Unit
    ): ILockRequest = synchronized(lock) {
        val lockRequest = requestFactory.createWaitingLockRequest(paths, timeoutInSeconds)
        makeRequestForLocks(lockRequest, response)
        lockRequest
    }

    private fun makeRequestForLocks(
        lockRequest: ILockRequest,
        onResponse: (resultMap: Map<String, RequestLockResponse>) -> Unit
    ) {

        // The request is registered with tracker before requestLocks starts, so the tracker
        // already holds it while it is outstanding.
        tracker.addLockRequest(request = lockRequest)

        // The callback may come later on another thread, so it takes the monitor again to record
        // granted paths and drop the finished request.
        lockRequest.requestLocks { resultMap ->
            synchronized(lock) {
                resultMap.filter { it.value == RequestLockResponse.GRANTED }
                    .forEach { tracker.addLock(canonicalPath = it.key) }
                tracker.removeLockRequest(requestId = lockRequest.requestId)
            }
            // The caller's callback runs after the monitor is released, so caller code never runs
            // while holding it.
            onResponse(resultMap)
        }
    }

    override fun release(path: String) {
        synchronized(lock) {
            val canonicalLockPath = File(path).canonicalPath
            Log.d(TAG, "$name $id: Release lock $canonicalLockPath")
            // One broadcast is sent for each element removeLock returns, each naming only this
            // released path; an empty result sends nothing.
            val remainingLocks = tracker.removeLock(canonicalPath = canonicalLockPath)

            remainingLocks.forEach {
                context.sendBroadcast(
                    createReleasedLockIntent(
                        id,
                        name,
                        it,
                        setOf(canonicalLockPath)
                    ),
                    PERMISSION_LOCK
                )
            }
        }
    }

    override fun release(paths: List<String>) {
        // Paths are released one by one, so each takes and releases the monitor separately.
        paths.forEach { release(path = it) }
    }

    /**
     * Converts the callback's public answer into the internal enum stored in the result map.
     */
    private fun RequestReleaseResponse.toInternalRequestLockResponse(): InternalRequestLockResponse {
        return when (this) {
            RequestReleaseResponse.GRANTED -> InternalRequestLockResponse.GRANTED
            RequestReleaseResponse.REJECTED -> InternalRequestLockResponse.REJECTED
            RequestReleaseResponse.READY_SOON -> InternalRequestLockResponse.READY_SOON
        }
    }

    /**
     * Any state but OPEN counts, so a path still being requested reports true as well.
     */
    private fun LockStatus.toIsOwnedOrRequested(): Boolean {
        return when (this) {
            LockStatus.OPEN -> false
            LockStatus.OWNED -> true
            LockStatus.REQUESTED -> true
        }
    }

    /**
     * Rx form of the waiting request: the callback's answer becomes the Single's success value.
     */
    override fun request(path: String, timeoutInSeconds: Int): Single<RequestLockResponse> {
        var lockReceiver: ILockRequest? = null
        // The pending request is cleaned up once the Single terminates or is disposed.
        return Single.create<RequestLockResponse> {
            lockReceiver = request(path, timeoutInSeconds) { granted -> it.onSuccess(granted) }
        }.doFinally {
            // doFinally runs on success and on dispose, so the tracked request is cleaned up in
            // both cases.
            lockReceiver?.cleanup()
        }
    }

    /**
     * Answers ACTION_REQUEST_LOCK through setResultExtras, which fits an ordered broadcast: the
     * map written here is what the next receiver or the sender reads, so entries already not
     * GRANTED are kept as they are.
     */
    private val releaseLockRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            synchronized(lock) {
                val requestId = intent.getStringExtra("com.norletor.homescreen.accessmanager.EXTRA_REQUEST_ID")
                val senderId = intent.getStringExtra("com.norletor.homescreen.accessmanager.EXTRA_SENDER_ID")
                val senderName = intent.getStringExtra("com.norletor.homescreen.accessmanager.EXTRA_SENDER_NAME")
                // Senders are told apart by id, so this instance never answers its own request.
                if (senderId != id) {
                    Log.d(
                        TAG,
                        "$name $id $requestId: Received lock request from: $senderName $senderId."
                    )
                    val resultMap: HashMap<String, InternalRequestLockResponse> =
                        getLockResponseMap(intent)
                    // Read once, so every path in this broadcast is judged against the same
                    // callback.
                    val onRequest = releaseLockRequest

                    for (lockPathMap in resultMap) {
                        val lockStatus = tracker.isOwnedOrRequestedLock(lockPathMap.key)

                        // Another receiver has already refused this path, so the REJECTED or
                        // READY_SOON answer stays.
                        if (lockPathMap.value != InternalRequestLockResponse.GRANTED) {
                            Log.d(
                                TAG,
                                "$name $id $requestId: Ignore lock request from $senderName $senderId for ${lockPathMap.key}. Lock already rejected."
                            )
                            continue
                        }
                        when {
                            // Per path: OWNED with no callback gives REJECTED, OWNED with a
                            // callback gives the callback's answer, REQUESTED gives REJECTED and
                            // OPEN gives GRANTED. For example, an OPEN path arriving as GRANTED
                            // stays GRANTED.
                            lockStatus == LockStatus.OWNED && onRequest == null -> {
                                resultMap[lockPathMap.key] = InternalRequestLockResponse.REJECTED
                                Log.d(
                                    TAG,
                                    "$name $id $requestId: Reject lock request from $senderName $senderId for ${lockPathMap.key}."
                                )
                            }
                            lockStatus == LockStatus.OWNED && onRequest != null -> {
                                // The callback is given the first path tracker holds for this key,
                                // or the key itself when the list is empty.
                                val realLockPath = tracker.getRealLockPath(lockPathMap.key).let { list ->
                                    if(list.isEmpty()) lockPathMap.key
                                    else list.first()
                                }
                                resultMap[lockPathMap.key] = onRequest(realLockPath).toInternalRequestLockResponse()
                                when (resultMap[lockPathMap.key]) {
                                    InternalRequestLockResponse.READY_SOON -> {
                                        // The request id is stored against the path in tracker;
                                        // with no request id, nothing is stored.
                                        requestId?.let { tracker.addReleaseBroadcastWhenOwnedLockReleased(lockPathMap.key, it) }
                                        Log.d(
                                            TAG,
                                            "$name $id $requestId: Grant lock request soon from $senderName $senderId for ${lockPathMap.key}. Releasing own lock soon."
                                        )
                                    }
                                    InternalRequestLockResponse.GRANTED -> {
                                        // The own lock is dropped at once, with no release
                                        // broadcast, because the requester gets GRANTED in the
                                        // result.
                                        tracker.removeLock(lockPathMap.key)
                                        Log.d(
                                            TAG,
                                            "$name $id $requestId: Grant lock request from $senderName $senderId for ${lockPathMap.key}. Releasing own lock."
                                        )
                                    }
                                    else -> {
                                        Log.d(
                                            TAG,
                                            "$name $id $requestId: Reject lock request from $senderName $senderId for ${lockPathMap.key}."
                                        )
                                    }
                                }
                            }
                            lockStatus == LockStatus.REQUESTED -> {
                                resultMap[lockPathMap.key] = InternalRequestLockResponse.REJECTED
                                Log.d(
                                    TAG,
                                    "$name $id $requestId: Reject lock request from $senderName $senderId for ${lockPathMap.key}."
                                )
                            }
                            else -> {
                                resultMap[lockPathMap.key] = InternalRequestLockResponse.GRANTED
                                Log.d(
                                    TAG,
                                    "$name $id $requestId: Grant lock request from $senderName $senderId for ${lockPathMap.key}."
                                )
                            }
                        }
                    }
                    // The whole map, changed and unchanged entries alike, goes back under
                    // EXTRA_LOCK_PATHS.
                    val resultExtras = Bundle()
                    resultExtras.putSerializable(
                        "com.norletor.homescreen.accessmanager.EXTRA_LOCK_PATHS",
                        resultMap
                    )

                    setResultExtras(resultExtras)
                } else {
                    Log.d(TAG, "$name $id $requestId: Ignoring own lock request.")
                }
            }
        }
    }

    /**
     * For each released path, tracker is told about the pending request named by the broadcast;
     * with no request id, nothing is notified.
     */
    private val lockReleasedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            synchronized(lock) {
                val requestId = intent.getStringExtra("com.norletor.homescreen.accessmanager.EXTRA_REQUEST_ID")
                getReleasedLocks(intent).forEach {
                    requestId?.let { requestId ->
                        tracker.notifyPendingRequestOfReleasedLock(it, requestId)
                    }
                }
            }
        }
    }

    /**
     * Runs after the receiver properties above are set, since Kotlin runs initializers in
     * declaration order; moving this block higher would pass null receivers.
     */
    init {
        Log.d(TAG, "$name $id: Initialize AccessManager.")
        // With a null scheduler, onReceive runs on the main thread; only senders holding
        // PERMISSION_LOCK are delivered.
        context.registerReceiver(
            releaseLockRequestReceiver,
            IntentFilter("com.norletor.homescreen.accessmanager.ACTION_REQUEST_LOCK"),
            PERMISSION_LOCK,
            null
        )
        context.registerReceiver(
            lockReleasedReceiver,
            IntentFilter("com.norletor.homescreen.accessmanager.ACTION_RELEASED_LOCK"),
            PERMISSION_LOCK,
            null
        )
    }
}

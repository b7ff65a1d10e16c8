/*
 * Holds this instance's owned locks and pending requests by canonical path, reports each path's
 * LockStatus, and records which requester ids to notify when an owned lock is released.
 */
package com.norletor.homescreen.accessmanager.internal

internal interface ILockTracker {
    fun addLock(canonicalPath: String)
    fun addLockRequest(request: ILockRequest)
    fun addReleaseBroadcastWhenOwnedLockReleased(requestPath: String, requestId: String)
    fun removeLock(canonicalPath: String): List<String>
    fun removeLockRequest(requestId: String)
    fun isOwnedOrRequestedLock(canonicalPath: String): LockStatus
    fun notifyPendingRequestOfReleasedLock(canonicalPath: String, requestId: String)
    fun getRealLockPath(requestPath: String): List<String>
}

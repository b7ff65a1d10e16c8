package com.norletor.homescreen.accessmanager.internal.tracking

import com.norletor.homescreen.accessmanager.internal.ILockRequest
import com.norletor.homescreen.accessmanager.internal.ILockTracker
import com.norletor.homescreen.accessmanager.internal.LockStatus
import com.norletor.homescreen.accessmanager.internal.containsOrSubPath

internal class LockTracker : ILockTracker {

    private val ownedLocks = mutableSetOf<String>()
    private val lockRequests = mutableMapOf<String, ILockRequest>()

    /**
     * Tracks ids of pending lock requests, keyed by requested path, that we have to notify should we release an owned lock.
     */
    private val requestIdsNeedingReleaseBroadcastFromLockPath = mutableMapOf<String, List<String>>()

    /**
     * Tracks paths that the user has asked to lock (for example, a folder) and the path we actually lock (for example,
     * a specific file in the folder that was opened).
     */
    private val folderAndLockedFilePathMapping = mutableMapOf<String, String>()

    override fun addLock(canonicalPath: String) {
        ownedLocks.add(canonicalPath)
    }

    override fun removeLock(canonicalPath: String): List<String> {
        ownedLocks.remove(canonicalPath)

        var pathsInMap = setOf(canonicalPath)
        // Maps the released real path back to every requested path that ids are keyed under, along
        // with the path itself.
        if (folderAndLockedFilePathMapping.isNotEmpty()) {
            pathsInMap = folderAndLockedFilePathMapping.filterValues {
                it == canonicalPath
            }.keys + canonicalPath

            pathsInMap.forEach { folderAndLockedFilePathMapping.remove(it) }
        }

        // Empty when nothing was waiting on this path.
        return pathsInMap.flatMap { requestIdsNeedingReleaseBroadcastFromLockPath.remove(it) ?: emptyList() }
    }

    override fun addLockRequest(request: ILockRequest) {
        lockRequests[request.requestId] = request
    }

    override fun removeLockRequest(requestId: String) {
        lockRequests.remove(requestId)
    }

    override fun isOwnedOrRequestedLock(canonicalPath: String): LockStatus {
        return when {
            // Ownership takes precedence over a pending request.
            ownedLocks.any { it.containsOrSubPath(canonicalPath) } -> LockStatus.OWNED
            lockRequests.any { it.value.isRequestedLock(canonicalPath) } -> LockStatus.REQUESTED
            else -> LockStatus.OPEN
        }
    }

    override fun addReleaseBroadcastWhenOwnedLockReleased(requestPath: String, requestId: String) {
        //When we release this path, we will notify requestId that the lock
        //has been released

        //First, we need to find out whether an owned lock actually contains this path
        val containingOwnedLock = ownedLocks.find { it.containsOrSubPath(requestPath) }
        // A request is recorded only when an owned lock covers its path; otherwise removeLock
        // never returns this id.
        if (containingOwnedLock != null) {
            // If the requested path, such as a folder, is not itself owned, map it to the first
            // owned path covering it so removeLock on that real path finds this entry.
            if (!ownedLocks.contains(requestPath)) {
                folderAndLockedFilePathMapping[requestPath] = getRealLockPath(requestPath).first()
            }

            // A repeated requestId is appended again, not deduplicated.
            requestIdsNeedingReleaseBroadcastFromLockPath[requestPath] =
                (requestIdsNeedingReleaseBroadcastFromLockPath[requestPath] ?: emptyList()) + requestId
        }
    }

    override fun notifyPendingRequestOfReleasedLock(canonicalPath: String, requestId: String) {
        // Does nothing if the request was already removed.
        lockRequests[requestId]?.notifyLockReleased(canonicalPath)
    }

    override fun getRealLockPath(requestPath: String): List<String> {
        return ownedLocks.filter { it.containsOrSubPath(requestPath) }
    }

}

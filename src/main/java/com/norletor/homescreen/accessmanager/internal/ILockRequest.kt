/*
 * A claim on several paths, identified by requestId, that delivers a path-to-answer map, learns of
 * released paths and is finally cleaned up.
 */
package com.norletor.homescreen.accessmanager.internal

import com.norletor.homescreen.accessmanager.RequestLockResponse

interface ILockRequest {
    val requestId: String
    fun isRequestedLock(canonicalPath: String): Boolean
    fun requestLocks(response: (resultMap: Map<String, RequestLockResponse>) -> Unit)
    fun notifyLockReleased(canonicalPath: String)
    fun cleanup()
}

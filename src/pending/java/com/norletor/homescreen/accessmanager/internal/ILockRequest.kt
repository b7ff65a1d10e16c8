package com.norletor.homescreen.accessmanager.internal

import com.norletor.homescreen.accessmanager.RequestLockResponse

internal interface ILockRequest {
    fun getRequestId(): String
    fun isRequestedLock(canonicalPath: String): Boolean
    fun requestLocks(response: (resultMap: Map<String, RequestLockResponse>) -> Unit)
    fun notifyLockReleased(canonicalPath: String)
    fun cleanup()
}

/*
 * The answers, one per path, exchanged between instances in the lock-request broadcast result map.
 */
package com.norletor.homescreen.accessmanager.internal

internal enum class InternalRequestLockResponse {
    GRANTED,
    REJECTED,
    REJECTED_OWNED,
    REJECTED_PENDING,
    READY_SOON
}

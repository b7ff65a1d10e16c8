package com.norletor.homescreen.accessmanager

/**
 * The response to resource request
 */
enum class RequestLockResponse {
    /**
     * Multi-path requests return one of these for each requested path.
     */
    GRANTED,
    REJECTED,
    REJECTED_OWNED,
    REJECTED_PENDING
}

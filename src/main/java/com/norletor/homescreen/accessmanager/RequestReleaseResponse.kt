package com.norletor.homescreen.accessmanager

/**
 * The response to release request
 */
enum class RequestReleaseResponse {
    /**
     * Returned by the getAccessService listener when another application asks for a release.
     */
    GRANTED,
    REJECTED,
    READY_SOON
}

package com.norletor.homescreen.accessmanager

import com.norletor.homescreen.accessmanager.internal.ILockRequest
import io.reactivex.Single

/**
 * Request and lock access to a URI resource, or multiple resources at the same time
 * using a generic call back or a RxJava wrapped single response.
 */
interface IAccessManager : AutoCloseable {

    /**
     * Requests that directly registers a locking listener.
     *
     * @param path - the URI of the resource to lock.
     * @param response - the response mapped to the request.
     */
    fun request(path: String, response: (RequestLockResponse) -> Unit)

    /**
     * Requests that directly registers a locking listener.
     *
     * @param path - the URI of the resource to lock.
     * @param timeoutInSeconds - the timeout value in seconds.
     * @param response - the response mapped to the request.
     */
    fun request(path: String, timeoutInSeconds: Int, response: (RequestLockResponse) -> Unit): ILockRequest

    /**
     * Requests that directly registers a locking listener.
     *
     * @param paths - the URIs of the resource to lock.
     * @param response - the set of responses mapped to their respective requests.
     */
    fun request(paths: List<String>, response: (Map<String, RequestLockResponse>) -> Unit): ILockRequest

    /**
     * Requests that directly registers a locking listener.
     *
     * @param paths - the URIs of the resource to lock.
     * @param timeoutInSeconds - the timeout value in seconds.
     * @param response - the set of responses mapped to their respective requests.
     */
    fun request(paths: List<String>, timeoutInSeconds: Int, response: (Map<String, RequestLockResponse>) -> Unit): ILockRequest

    /**
     * Creates a RxJava Single to handle the response of permissions to the resource.
     *
     * @param path - the URI of the resource to lock.
     * @param timeoutInSeconds - the timeout value in seconds.
     *
     * @return the generated single
     */
    fun request(path: String, timeoutInSeconds: Int): Single<RequestLockResponse>

    /**
     * Checks to see if the resource has been or is being locked by this application.
     *
     * @param path - the URI of the resource to lock.
     *
     * @return is the resource locked or will be locked by this application.
     */
    fun isOwnedOrRequestedLock(path: String): Boolean

    /**
     * Release the resource in question.
     *
     * @param path - the URI of the resource to lock.
     */
    fun release(path: String)

    /**
     * Release the resources in question.
     *
     * @param paths - the URIs of the resource to lock.
     */
    fun release(paths: List<String>)

}

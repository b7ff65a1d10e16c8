/*
 * Builds lock requests that either answer at once or wait for up to a timeout given in seconds.
 */
package com.norletor.homescreen.accessmanager.internal

internal interface ILockRequestFactory {
    fun createImmediateLockRequest(paths: List<String>): ILockRequest
    fun createWaitingLockRequest(paths: List<String>, timeoutInSeconds: Int): ILockRequest
}

package com.norletor.homescreen.accessmanager

import android.content.Context
import com.norletor.homescreen.accessmanager.internal.AccessManager
import com.norletor.homescreen.accessmanager.internal.lockrequests.LockRequestFactory
import com.norletor.homescreen.accessmanager.internal.tracking.LockTracker
import java.util.UUID

/**
 * Get access manager to control lock requests
 *
 * @param applicationContext - the applications context
 * @param listener - a listener for other applications release requests
 *
 * @return a access manager object
 */
fun getAccessService(
    applicationContext: Context,
    listener: ((String) -> RequestReleaseResponse)? = null,
): IAccessManager {
    // A new random ID is made on every call, so separately obtained managers act as distinct lock
    // owners.
    val selfApplicationID = UUID.randomUUID().toString()
    // This is the app's display label, not its package name.
    val responseApplicationId = applicationContext.packageManager.getApplicationLabel(applicationContext.applicationInfo).toString()
    // The manager and the request factory get the same tracker instance, so both see one shared
    // lock state.
    val lockTracker = LockTracker()

    return AccessManager(
        applicationContext,
        selfApplicationID,
        responseApplicationId,
        lockTracker,
        LockRequestFactory(
            applicationContext,
            selfApplicationID,
            responseApplicationId,
            lockTracker
        ),
        listener
    )
}

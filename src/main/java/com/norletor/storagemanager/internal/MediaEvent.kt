/*
 * Path-carrying mount and unmount events, matched exhaustively by the storage manager.
 */
package com.norletor.storagemanager.internal

sealed class MediaEvent {

    data class Mounted(
        val path: String
    ) : MediaEvent()

    data class Unmounted(
        val path: String
    ) : MediaEvent()
}

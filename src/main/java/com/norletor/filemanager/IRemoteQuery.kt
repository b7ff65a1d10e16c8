/*
 * Declares a remote listing that is run with a token, reset, and checked for completion.
 */
package com.norletor.filemanager

import io.reactivex.Single

interface IRemoteQuery {
    fun query(token: String, tokenInvalidator: ((String) -> Single<String>)?): Single<List<SortedGroupEvent>>
    fun reset()
    val finished: Boolean
}

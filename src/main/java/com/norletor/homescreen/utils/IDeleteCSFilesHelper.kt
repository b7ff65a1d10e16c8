/*
 * Contract for starting CS deletions and observing per-id deletion results.
 */
package com.norletor.homescreen.utils

import io.reactivex.Observable

interface IDeleteCSFilesHelper {
    fun getDeletionObservable(): Observable<Map<String, Boolean>>
    fun deleteFilesFromCS(pathList: List<String>)
}

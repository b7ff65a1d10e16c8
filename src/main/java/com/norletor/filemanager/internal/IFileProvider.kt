/*
 * Supplies FileEvent iterables for a path: list, walk, and a listing without directories. monitor
 * gives an Observable of listings.
 */
package com.norletor.filemanager.internal

import com.norletor.filemanager.FileEvent
import io.reactivex.Observable

internal interface IFileProvider {
    fun list(path: String): Iterable<FileEvent>

    fun walk(path: String): Iterable<FileEvent>

    fun listWithoutDirectories(path: String): Iterable<FileEvent>

    fun monitor(path: String): Observable<Iterable<FileEvent>>
}

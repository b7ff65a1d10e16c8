/*
 * Models the outcome of a move. Error carries no data. Success collects one FileOperation result
 * per file. Conflict carries the event, the destination path and a type filter. Success is filled
 * through add, and its derived views scan the whole list again each time they are read.
 */
package com.norletor.filemanager

import java.util.EnumSet

sealed class FilesMoveResult {
    object Error : FilesMoveResult()

    class Success(private val files: MutableList<FileOperation> = mutableListOf()) :
        FilesMoveResult() {
        internal fun add(result: FileOperation) = files.add(result)

        /**
         * Returns a copy, so later add calls don't change a list that has already been handed out.
         */
        fun get(): List<FileOperation> = files.toList()

        val unsupported: FileOperation.Unsupported?
            get() {
                return files.asSequence().filterIsInstance<FileOperation.Unsupported>().firstOrNull()
            }

        val locked: List<FileOperation.Supported>
            get() {
                return files.asSequence().filterIsInstance<FileOperation.Supported>()
                    .filter { it.status == FileOperation.Supported.Status.LOCKED }.toList()
            }

        /**
         * Collects the ERROR and NO_STORAGE statuses together, while LOCKED entries are reported
         * separately by locked.
         */
        val failureMoving: List<FileOperation.Supported>
            get() {
                return files.asSequence().filterIsInstance<FileOperation.Supported>()
                    .filter {
                        it.status == FileOperation.Supported.Status.ERROR ||
                            it.status == FileOperation.Supported.Status.NO_STORAGE
                    }.toList()
            }
    }

    class Conflict(
        val event: FilesEvent,
        val dstPath: String,
        val filter: EnumSet<FileType>
    ) : FilesMoveResult()
}

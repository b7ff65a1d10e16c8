/*
 * Holds the files of a copy or move request and sorts them into pending, keep-both, replace and
 * conflict lists. Copy and Move differ only in their type. Callers fill the lists, and
 * countOfCopiedFiles adds up everything except the conflicts.
 */
package com.norletor.filemanager

sealed class FilesEvent(allFiles: List<FileDescriptor>) {
    class Copy(files: List<FileDescriptor> = emptyList()) : FilesEvent(files)
    class Move(files: List<FileDescriptor> = emptyList()) : FilesEvent(files)

    /**
     * A new mutable list is made, so callers can remove entries without changing the list they
     * passed in.
     */
    val files = allFiles.toMutableList()

    val filesKeepBoth: ArrayList<FileDescriptor> by lazy { ArrayList() }
    val filesToReplace: ArrayList<FileDescriptor> by lazy { ArrayList() }

    val conflicts: ArrayList<FileDescriptor> by lazy { ArrayList() }

    /**
     * Conflicts are left out of the count: 3 files, 1 to replace, 1 to keep both and 2 conflicts
     * give 5.
     */
    val countOfCopiedFiles: Int
        get() = files.size + filesToReplace.size + filesKeepBoth.size

    val conflictsNumber: Int
        get() = conflicts.size

    fun hasConflicts(): Boolean = conflictsNumber > 0

    val conflictFileName: String
        get() = conflicts[0].displayName

    companion object {
        // Path of the first local file found in files, keep-both, replace or conflicts, in that order.
        @JvmStatic
        fun FilesEvent.findSourcePath(): String = when {
            files.isNotEmpty() -> files[0].identifier
            filesKeepBoth.isNotEmpty() -> filesKeepBoth[0].identifier
            filesToReplace.isNotEmpty() -> filesToReplace[0].identifier
            conflicts.isNotEmpty() -> conflicts[0].identifier
            else -> null
        }.let { if (it is FileIdentifier.Local) it.path else "" }
    }
}

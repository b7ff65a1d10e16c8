/*
 * Collects file descriptors under a mutable group name, keeping directories apart from other files
 * so the combined list puts directories first, each part in insertion order.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileType

internal class CandidateGroup(
        var name: String) {
    private val directories = mutableListOf<FileDescriptor>()
    private val content = mutableListOf<FileDescriptor>()

    val size get() = directories.size + content.size
    /**
     * Builds a new concatenated list on every read.
     */
    val files get() = directories + content

    constructor(name: String, files: List<FileDescriptor>) : this(name) {
        for (file in files) {
            add(file)
        }
    }

    fun add(file: FileDescriptor) {
        when (file.type) {
            FileType.DIRECTORY -> directories.add(file)
            else -> content.add(file)
        }
    }
}

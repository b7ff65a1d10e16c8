/*
 * Keeps one flat list of file descriptors newest first: each update applies creations and
 * deletions, re-sorts by modified time and reports the whole list as a single Update event under
 * the empty group name.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ISorter

internal class LastModifiedSorter: ISorter {
    private val sortedFiles = mutableListOf<FileDescriptor>()

    override fun update(
            events: List<FileEvent>): List<SortedGroupEvent> {

        // Update current sorted structure according to events
        events.forEach { event ->
            when (event) {
                is FileEvent.Create -> {
                    sortedFiles.add(event.descriptor)
                }
                is FileEvent.Delete -> {
                    // Only the first descriptor with a matching identifier is removed; an unknown
                    // identifier is ignored.
                    sortedFiles.firstOrNull {
                        it.identifier == event.identifier
                    }?.let {
                        sortedFiles.remove(it)
                    }
                }
            }
        }

        // Sort descended by last modification time
        if(sortedFiles.size > 1) {
            sortedFiles.sortByDescending {
                it.modified
            }
        }

        // The group puts directories before other files, each part still newest first.
        val candidate = CandidateGroup("", sortedFiles)

        return listOf(
                SortedGroupEvent.Update(
                        candidate.name,
                        candidate.files))
    }
}

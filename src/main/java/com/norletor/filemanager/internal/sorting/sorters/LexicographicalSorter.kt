/*
 * Keeps one running list of file descriptors across update calls, applies each event in order,
 * re-sorts with the given comparator and reports everything as one unnamed group.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ISorter

/** A sorter that sorts files lexicographically without any grouping. */
internal class LexicographicalSorter(
    private val comparator: Comparator<FileDescriptor>
): ISorter {

    private val sortedFiles: MutableList<FileDescriptor> = mutableListOf()

    override fun update(events: List<FileEvent>): List<SortedGroupEvent> {
        events.forEach {
            when (it) {
                is FileEvent.Create -> sortedFiles.add(it.descriptor)
                is FileEvent.Delete -> {
                    // Only the first matching descriptor is removed; an unknown identifier is
                    // ignored.
                    val deletedFile = sortedFiles.find { file -> file.identifier == it.identifier }
                    if (deletedFile != null) { sortedFiles.remove(deletedFile) }
                }
            }
        }

        sortedFiles.sortWith(comparator)
        val group = CandidateGroup("", sortedFiles)
        // Every call, even with no events, returns exactly one Update with the whole list.
        return listOf(SortedGroupEvent.Update(group.name, group.files))
    }
}

/*
 * Keeps one flat list of files and reorders it after applying each batch of create and delete
 * events. Files of the same type end up next to each other, in FileType order, with the
 * newest-modified file first within each type. The result is returned as a single Update event
 * with an empty name.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileType
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ISorter

class TypeSorter(private val localizedGroupNameFromFileType: (FileType) -> String) : ISorter {
    private val sortedFiles: MutableList<FileDescriptor> = mutableListOf()

    override fun update(events: List<FileEvent>): List<SortedGroupEvent> {
        events.forEach { event ->
            when (event) {
                is FileEvent.Create -> sortedFiles.add(event.descriptor)
                is FileEvent.Delete -> sortedFiles.find { descriptor -> descriptor.identifier == event.identifier }?.also(sortedFiles::remove)
            }
        }

        val orderedGroups = OrderedMap<String, MutableList<FileDescriptor>>()
        // Sort by type first so groups are appended in type order
        sortedFiles.sortBy { it.type }
        // Types that share a localized name fall into one group, placed where that name first
        // appears.
        sortedFiles.forEach { orderedGroups.getOrAppend(localizedGroupNameFromFileType(it.type)) { mutableListOf() }.add(it) }

        // The list is refilled in its new order, so that order carries over to the next update.
        sortedFiles.clear()

        orderedGroups.forEach { _, files ->
            sortedFiles.addAll(CandidateGroup("", files.sortedByDescending { it.modified }).files)
        }

        // The copy keeps later changes to the list out of the emitted event.
        return listOf(
                SortedGroupEvent.Update("", sortedFiles.toList())
        )
    }

}

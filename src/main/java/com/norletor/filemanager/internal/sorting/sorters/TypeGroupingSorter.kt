/*
 * Keeps files grouped by type and reports how the grouping changed on each update. Each call first
 * flattens the stored groups back into one list and applies the create and delete events to it. It
 * then buckets the files by FileType, orders the buckets by FileType's natural order, and orders
 * the files in each bucket newest-modified first. Finally it diffs the old grouping against the
 * new one and stores the new grouping for the next call.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileType
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ISorter

class TypeGroupingSorter(private val localizedGroupNameFromFileType: (FileType) -> String) : ISorter {
    private var groups: OrderedMap<String, List<FileDescriptor>> = OrderedMap()

    override fun update(events: List<FileEvent>): List<SortedGroupEvent> {
        val allFiles = mutableListOf<FileDescriptor>()
        groups.forEach { _, files -> allFiles.addAll(files) }

        // A delete removes only the first descriptor whose identifier matches, and an identifier
        // that is not present is ignored.
        events.forEach { event ->
            when (event) {
                is FileEvent.Create -> allFiles.add(event.descriptor)
                is FileEvent.Delete -> allFiles.find { it.identifier == event.identifier }?.also(allFiles::remove)
            }
        }

        // Keying by FileType means the localized name function runs once for each type present,
        // not once for each file.
        val groupFiles = mutableMapOf<FileType, CandidateGroup>()
        allFiles.forEach { descriptor ->
            groupFiles.getOrPut(descriptor.type) { CandidateGroup(localizedGroupNameFromFileType(descriptor.type)) }.add(descriptor)
        }

        val newOrderedGroups = OrderedMap<String, List<FileDescriptor>>().apply {
            groupFiles
                    .toSortedMap()
                    .forEach { append(it.value.name, it.value.files.sortedByDescending { file -> file.modified }) }
        }

        val updates = orderedGroupsToSortedGroupActionList(groups, newOrderedGroups)
        // The stored grouping is replaced only after the diff, because the diff needs the previous
        // grouping.
        groups = newOrderedGroups
        return updates
    }

}

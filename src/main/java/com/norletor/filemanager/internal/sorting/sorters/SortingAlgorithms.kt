/*
 * Compares two group layouts by name and turns their difference into Remove, Add and Update
 * events, emitted in that order.
 */
package com.norletor.filemanager.internal.sorting.sorters

import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.SortedGroupEvent

internal fun orderedGroupsToSortedGroupActionList(
    original: OrderedMap<String, List<FileDescriptor>>,
    next: OrderedMap<String, List<FileDescriptor>>
): List<SortedGroupEvent> {
    val groupsToAdd = next.minus(original)
    val groupsToRemove = original.minus(next)
    val groupsToUpdate = next.intersect(original)
        .filter { it.value != original.getValue(it.key) }

    val groupOptions = mutableListOf<SortedGroupEvent>()
    groupOptions.addAll(groupsToRemove.map { SortedGroupEvent.Remove(it.key) })
    groupOptions.addAll(groupsToAdd.map {
        // Null when the added group comes first in next.
        val prior = next.getPriorEntry(it.key)?.key
        SortedGroupEvent.Add(name = it.key, after = prior, files = it.value)
    })
    groupOptions.addAll(groupsToUpdate.map {
        SortedGroupEvent.Update(name = it.key, files = it.value)
    })
    return groupOptions
}

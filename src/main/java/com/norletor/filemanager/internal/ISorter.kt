/*
 * Turns a list of FileEvents into a list of SortedGroupEvents.
 */
package com.norletor.filemanager.internal

import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.SortedGroupEvent

internal interface ISorter {
    fun update(events: List<FileEvent>): List<SortedGroupEvent>
}

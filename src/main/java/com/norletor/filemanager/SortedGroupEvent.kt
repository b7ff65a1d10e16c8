/*
 * Closed set of events that add, remove or update a named group of files; Add also carries a
 * nullable after name.
 */
package com.norletor.filemanager

sealed class SortedGroupEvent {
    data class Add(val name: String, val after: String?, val files: List<FileDescriptor>) : SortedGroupEvent()
    data class Remove(val name: String) : SortedGroupEvent()
    data class Update(val name: String, val files: List<FileDescriptor>) : SortedGroupEvent()
}

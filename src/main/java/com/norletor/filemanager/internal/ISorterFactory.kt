/*
 * Creates an ISorter for the given FileSorting value.
 */
package com.norletor.filemanager.internal

import com.norletor.filemanager.FileSorting

internal interface ISorterFactory {
    fun createSorter(type: FileSorting): ISorter
}

/*
 * Immutable value holding one count of files, compared by value.
 */
package com.norletor.filemanager

data class SlsFilesCount (val filesCount: Int)

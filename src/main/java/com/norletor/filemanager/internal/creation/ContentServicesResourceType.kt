/*
 * Uploads write the constant's name, so renaming a constant changes the value that is sent.
 */
package com.norletor.filemanager.internal.creation

/**
 * The resource types that an upload declares in its metadata, written by name.
 */
internal enum class ContentServicesResourceType {
    NOTEBOOK,
    LESSONS
}

package com.norletor.filemanager.internal.contentservices

/**
 * This list represents the filter of content types that should
 * be requested from the content service endpoint.
 */
internal val RESOURCE_TYPES = listOf(
    "NOTEBOOK",
    "PDF",
    "AMP_WORKSPACE",
    "LESSONS",
    "POWERPOINT"
)

/**
 * The entries of RESOURCE_TYPES plus FOLDER. Adding a type to one list does not add it to the
 * other.
 */
internal val RESOURCE_TYPES_WITH_FOLDER = listOf(
    "NOTEBOOK",
    "PDF",
    "AMP_WORKSPACE",
    "LESSONS",
    "POWERPOINT",
    "FOLDER"
)

internal val FOLDER_ONLY = listOf(
    "FOLDER",
)

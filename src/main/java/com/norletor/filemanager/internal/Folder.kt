/*
 * Moshi-serialized folder with an optional title and optional parent folder.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class Folder(
    val title: String?,
    val parentFolder: String? = null
)

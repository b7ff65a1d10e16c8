/*
 * Moshi-serialized folder entry pairing an optional content id with a title.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class FolderData(
    val contentId: String?,
    val title: String?
)

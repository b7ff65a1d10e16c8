/*
 * Two nullable strings, title and contentId; Moshi generates the JSON adapter.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ContentServicesFolderCreationResponse(
    val title: String?,
    val contentId: String?
)

/*
 * Moshi-serialized wrapper whose data field holds the list of FolderData entries.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class FolderDataListResponse(
    val data: List<FolderData>
)

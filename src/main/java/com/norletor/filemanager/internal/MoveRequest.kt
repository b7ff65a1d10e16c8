/*
 * Carries the item ids to move, plus optional source and destination folder ids.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoveRequest(
    val destParentFolderId: String?,
    val ids: List<String>,
    val srcParentFolderId: String?
)

/*
 * Holds a required list of RecmdContentProfile items and a nullable nextPageToken, with a
 * Moshi-generated adapter.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecmdContentResponse(
    val contents: List<RecmdContentProfile>,
    val nextPageToken: String?,
)

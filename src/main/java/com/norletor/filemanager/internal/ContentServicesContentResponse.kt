/*
 * Required list of IndexedContentProfile plus an optional page token and result count, read
 * through a Moshi-generated adapter.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ContentServicesContentResponse(
    val data: List<IndexedContentProfile>,
    val nextPageToken: String?,
    val numResults: Int?
)

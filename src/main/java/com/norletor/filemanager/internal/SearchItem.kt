/*
 * Only previewUrl is nullable, so the generated adapter rejects missing or null values for the
 * other five properties.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SearchItem(
    val fileName: String,
    val previewUrl: String?,
    val contentId: String,
    val title: String,
    val uploadedDate: Long,
    val ownerId: String
)

/*
 * Holds an optional default preview URL and content id, with a Moshi-generated adapter.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileData(
    val defaultPreviewUrl: String?,
    val contentId: String?
)

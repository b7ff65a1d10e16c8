/*
 * Value type with three nullable fields; Moshi generates its JSON adapter.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlobLocation(
    val bucketName: String?,
    val key: String?,
    val resolution: Int?
)

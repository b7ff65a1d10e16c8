/*
 * Holds the metadata of one content profile. Every property is nullable, so any field can be left
 * null when the data for it is absent.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecmdContentProfile(
   val tags: List<String>?,
   val author: String?,
   val category: String?,
   val clientPlatform: String?,
   val contentId: String?,
   val description: String?,
   val grade: Grade?,
   val lastAccessed: Long?,
   val lastModified: Long?,
   val ownerId: String?,
   val parentFolder: String?,
   val previewUrl: String?,
   val shareId: String?,
   val sharedDate: Long?,
   val subjects: List<String>?,
   val title: String?,
   val uploadedDate: Long?
)

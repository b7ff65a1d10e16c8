/*
 * Holds one indexed content item's metadata as an immutable record that Moshi converts to and from
 * JSON.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi codegen build this class's JSON adapter at compile time.
 * Every property is nullable, so a JSON object that lacks any of these keys still parses and
 * leaves that property null.
 */
@JsonClass(generateAdapter = true)
data class IndexedContentProfile(val tags: List<String>?, val author: String?, val category: String?, val clientPlatform: String?, val componentType: String?, val componentTypes: List<String>?, val contentId: String?, val country: String?, val description: String?, val fileName: String?, val grade: Grade?, val labels: String?, val language: String?, val lastAccessed: Long?, val lastModified: Long?, val ownerId: String?, val parent: String?, val parentFolder: String?, val parentShareId: String?, val popularity: Int?, val previewUrl: String?, val priorityIndex: Int?, val region: String?, val resourceType: String?, val shareId: String?, val standardSets: List<String>?, val standardStrands: List<String>?, val subjects: List<String>?, val title: String?, val uploadedDate: Long?)

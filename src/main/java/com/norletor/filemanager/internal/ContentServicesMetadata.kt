/*
 * Declares an immutable record that Moshi reads from and writes to JSON. The record holds strings,
 * timestamps stored as Long, lists, nested URL and error objects, and nested records of its own
 * type. Every property is nullable, so the record can hold a partial object, and callers must
 * null-check each field before they use it.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi codegen builds the adapter at compile time, so no reflection
 * is needed. Because children holds records of this same type, the adapter recurses, and the JSON
 * can nest to any depth. Only local has a default value, so Kotlin callers who build the record
 * directly can leave it out but must pass every other argument.
 */
@JsonClass(generateAdapter = true)
data class ContentServicesMetadata(
    val tags: List<String>?,
    val ancestors: List<String>?,
    val author: String?,
    val brandLogo: String?,
    val category: String?,
    val children: List<ContentServicesMetadata>?,
    val childrenIds: List<String>?,
    val clientPlatform: String?,
    val componentType: ComponentType?,
    val componentTypes: List<ComponentType>?,
    val country: Country?,
    val createdDate: Long?,
    val defaultPreviewUrl: UrlInfo?,
    val defaultThumbnail: UrlInfo?,
    val description: String?,
    val expiry: Long?,
    val externalId: String?,
    val externalUrl: String?,
    val fileName: String?,
    val googleDriveId: String?,
    val grades: List<Grade>?,
    val id: String?,
    val language: Language?,
    val lessonPersistDoc: UrlInfo?,
    val local: String? = null,
    val lppLastModifiedDate: Long?,
    val modifiedBy: String?,
    val modifiedDate: Long?,
    val nonRecoverableProcessingErrors: List<ProcessingError>?,
    val parentId: String?,
    val position: Long?,
    val previewList: List<UrlInfo>?,
    val processedResourceUrl: UrlInfo?,
    val rawResourceUrl: UrlInfo?,
    val recoverableProcessingErrors: List<ProcessingError>?,
    val resourceType: ResourceType?,
    val source: String?,
    val sso: SsoScheme?,
    val subjects: List<String>?,
    val subtype: String?,
    val text: String?,
    val title: String?,
    val type: Long?,
    val uploadedBy: String?,
    val uploadedDate: Long?
)

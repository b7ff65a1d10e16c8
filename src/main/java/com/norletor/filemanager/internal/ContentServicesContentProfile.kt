/*
 * Holds one content item's descriptive fields for JSON. Every property is nullable, so keys absent
 * from the input stay null instead of causing an error.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

/**
 * The annotation tells Moshi to use a dedicated adapter class for this type instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class  ContentServicesContentProfile (
        val tags             : List<String>?,
        val author           : String?,
        val category         : String?,
        val clientPlatform   : String?,
        val contentId        : String?,
        val description      : String?,
        val grade            : Grade?,
        val lastAccessed     : Long?,
        val ownerId          : String?,
        val previewUrl       : String?,
        val shareId          : String?,
        val sharedDate       : Long?,
        val subjects         : List<String>?,
        val title            : String?,
        val uploadedDate     : Long?
)

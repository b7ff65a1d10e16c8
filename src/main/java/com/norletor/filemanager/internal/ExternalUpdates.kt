/*
 * Carries up to twelve optional update values, each null by default so any subset may be present;
 * the annotation asks Moshi to generate the adapter that reads and writes it.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExternalUpdates(
        val tags: List<String>? = null,
        val author: StringUpdate? = null,
        val category: String? = null,
        val componentTypes: List<ComponentType>? = null,
        val country: Country? = null,
        val description: StringUpdate? = null,
        val expiry: Long? = null,
        val grades: List<Grade>? = null,
        val language: Language? = null,
        val standardSets: List<String>? = null,
        val subjects: List<String>? = null,
        val title: StringUpdate? = null
)

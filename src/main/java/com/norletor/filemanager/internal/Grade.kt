package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

/**
 * Serialized by GradeJsonAdapter. Both properties must be present and non-null in the JSON.
 */
@JsonClass(generateAdapter = true)
data class Grade(
  val levels: List<Int>,
  val locale: Locale
)

/*
 * Pairs a data string with an op string, both optional.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StringUpdate(
  val data: String?,
  val op: String?
)

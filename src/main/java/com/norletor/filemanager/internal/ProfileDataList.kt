/*
 * Wraps a list of ProfileData under a single JSON key, data.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileDataList(
  val data: List<ProfileData>
)

/*
 * Only type is non-nullable; the other fields, including the BlobLocation s3Info, may be null.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UrlInfo(
  val mimeType: String?,
  val regex: String?,
  val s3Info: BlobLocation?,
  val type: UrlInfoType,
  val url: String?
)

/*
 * Converts ProfileData to and from a JSON object with the keys defaultPreviewUrl and contentId
 * through Moshi. Both keys are read and written by one shared nullable string adapter, so either
 * value may be absent or null. Any other key in the input is skipped rather than rejected.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

internal class ProfileDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileData>() {
  /**
   * The position of each name here is the number selectName returns: 0 for defaultPreviewUrl and 1
   * for contentId, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("defaultPreviewUrl", "contentId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "defaultPreviewUrl")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ProfileData").append(')') }

  override fun fromJson(reader: JsonReader): ProfileData {
    // Both locals start as null and only change when their key is seen, so an empty object {}
    // yields a ProfileData with both fields null.
    var defaultPreviewUrl: String? = null
    var contentId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> defaultPreviewUrl = nullableStringAdapter.fromJson(reader)
        1 -> contentId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well as the name, or the next hasNext and selectName
          // would land on the unknown entry's value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProfileData(
        defaultPreviewUrl = defaultPreviewUrl,
        contentId = contentId,
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProfileData?) {
    // Only a null ProfileData is refused; null fields inside it still go to the nullable string
    // adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("defaultPreviewUrl")
    nullableStringAdapter.toJson(writer, value_.defaultPreviewUrl)
    writer.name("contentId")
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.endObject()
  }
}

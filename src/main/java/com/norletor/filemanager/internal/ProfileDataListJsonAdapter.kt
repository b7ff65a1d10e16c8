/*
 * Converts ProfileDataList to and from a JSON object whose one required key, data, holds an array
 * of ProfileData. The array is handled by a Moshi adapter for List<ProfileData>. fromJson fails if
 * data is missing or is JSON null, and it skips any other key.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

internal class ProfileDataListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileDataList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  /**
   * Built once when the adapter is created for the parameterized type List<ProfileData>, then
   * reused on every read and write.
   */
  private val listOfProfileDataAdapter: JsonAdapter<List<ProfileData>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProfileData::class.java),
      emptySet(), "data")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProfileDataList").append(')') }

  override fun fromJson(reader: JsonReader): ProfileDataList {
    var data: List<ProfileData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "data": null fails here with unexpectedNull instead of leaving the local
        // null.
        0 -> data = listOfProfileDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the data key never appeared, the local is still null and missingProperty is thrown; for
    // {"data":[]} the result holds an empty list.
    return ProfileDataList(
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProfileDataList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfProfileDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}

/*
 * Maps a StringUpdate to and from a JSON object with members data and op. fromJson reads both
 * through one nullable String adapter, so either may be null or absent, and unknown names are
 * skipped. If the reader yields a name twice, the later value wins. toJson writes both names every
 * time, emitting JSON null for null fields.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StringUpdateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StringUpdate>() {
  /**
   * Index 0 is data and 1 is op, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "op")

  /**
   * One adapter serves both fields, because both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "data")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("StringUpdate").append(')') }

  override fun fromJson(reader: JsonReader): StringUpdate {
    var data: String? = null
    var op: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = nullableStringAdapter.fromJson(reader)
        1 -> op = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StringUpdate(
        data = data,
        op = op
    )
  }

  override fun toJson(writer: JsonWriter, value: StringUpdate?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableStringAdapter.toJson(writer, value.data)
    writer.name("op")
    nullableStringAdapter.toJson(writer, value.op)
    writer.endObject()
  }
}

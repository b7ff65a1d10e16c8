/*
 * Reads and writes a SearchResponse as a JSON object with a single data member. fromJson accepts
 * that member anywhere among unknown names, which it skips, and leaves data null when it is
 * missing or null. toJson always writes the data name, even for a null list. If the reader yields
 * data twice, the later value wins.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class SearchResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  /**
   * Built from a parameterized List of SearchItem type, so each element is read with whatever
   * adapter this Moshi instance supplies for SearchItem.
   */
  private val nullableListOfSearchItemAdapter: JsonAdapter<List<SearchItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SearchItem::class.java),
      emptySet(), "data")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SearchResponse").append(')') }

  override fun fromJson(reader: JsonReader): SearchResponse {
    var data: List<SearchItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = nullableListOfSearchItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SearchResponse(
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: SearchResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfSearchItemAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}

/*
 * Converts between JSON objects and SearchItem values using four field adapters fetched once from
 * the given Moshi. fromJson accepts members in any order and collects each into a local. It builds
 * the SearchItem only after endObject, so required fields are checked at the end, and it skips
 * unknown names. toJson writes all six names in a fixed order, including previewUrl when it is
 * null.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SearchItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchItem>() {
  /**
   * Order must match the when branches in fromJson: selectName yields 0 for fileName up to 5 for
   * ownerId, and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fileName", "previewUrl",
      "contentId", "title", "uploadedDate", "ownerId")

  /**
   * Shared by fileName, contentId, title and ownerId.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fileName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "previewUrl")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "uploadedDate")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SearchItem").append(')') }

  override fun fromJson(reader: JsonReader): SearchItem {
    var fileName: String? = null
    var previewUrl: String? = null
    var contentId: String? = null
    var title: String? = null
    var uploadedDate: Long? = null
    var ownerId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws unexpectedNull here, separate from the missingProperty
        // error raised when the name never appears.
        0 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
            "fileName", reader)
        // Only previewUrl may be null or absent, and it then stays null.
        1 -> previewUrl = nullableStringAdapter.fromJson(reader)
        2 -> contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId",
            "contentId", reader)
        3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        4 -> uploadedDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uploadedDate",
            "uploadedDate", reader)
        5 -> ownerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ownerId",
            "ownerId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are checked in order, so for {"fileName":"a","title":"t"} the first failure
    // reported is the missing contentId.
    return SearchItem(
        fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
        previewUrl = previewUrl,
        contentId = contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        uploadedDate = uploadedDate ?: throw Util.missingProperty("uploadedDate", "uploadedDate",
            reader),
        ownerId = ownerId ?: throw Util.missingProperty("ownerId", "ownerId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SearchItem?) {
    // Callers that need null objects must wrap this adapter with nullSafe(); here null is rejected
    // instead of written.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fileName")
    stringAdapter.toJson(writer, value.fileName)
    writer.name("previewUrl")
    nullableStringAdapter.toJson(writer, value.previewUrl)
    writer.name("contentId")
    stringAdapter.toJson(writer, value.contentId)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("uploadedDate")
    longAdapter.toJson(writer, value.uploadedDate)
    writer.name("ownerId")
    stringAdapter.toJson(writer, value.ownerId)
    writer.endObject()
  }
}

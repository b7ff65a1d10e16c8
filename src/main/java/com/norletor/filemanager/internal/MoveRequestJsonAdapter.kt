/*
 * Reads and writes MoveRequest JSON with Moshi. The ids list is required and must not be null,
 * while both folder ids may be absent or null. Unknown keys are skipped when reading, and writing
 * always emits all three names.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MoveRequestJsonAdapter(moshi: Moshi) : JsonAdapter<MoveRequest>() {
  /**
   * Indices 0, 1 and 2 here match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("destParentFolderId", "ids",
      "srcParentFolderId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "destParentFolderId")

  /**
   * Although this adapter is declared non-null, fromJson can still return null for a JSON null,
   * which is why the read site checks the result.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "ids")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("MoveRequest").append(')') }

  override fun fromJson(reader: JsonReader): MoveRequest {
    reader.beginObject()
    var destParentFolderId: String? = null
    var ids: List<String>? = null
    var srcParentFolderId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> destParentFolderId = nullableStringAdapter.fromJson(reader)
        // An explicit "ids": null fails here with unexpectedNull. A missing key is reported
        // separately after the object is read.
        1 -> ids = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("ids", "ids", reader)

        2 -> srcParentFolderId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "ids" key raises missingProperty. For example, {"destParentFolderId":"a"} fails,
    // while {"ids":[]} succeeds with both folder ids null.
    return MoveRequest(
        destParentFolderId = destParentFolderId,
        ids = ids ?: throw Util.missingProperty("ids", "ids", reader),
        srcParentFolderId = srcParentFolderId
    )
  }

  /**
   * A null request is rejected; callers must wrap this adapter in nullSafe() to write null.
   */
  override fun toJson(writer: JsonWriter, value_: MoveRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destParentFolderId")
    nullableStringAdapter.toJson(writer, value_.destParentFolderId)
    writer.name("ids")
    // The ids list is always non-null, so this entry is never a JSON null.
    listOfStringAdapter.toJson(writer, value_.ids)
    writer.name("srcParentFolderId")
    nullableStringAdapter.toJson(writer, value_.srcParentFolderId)
    writer.endObject()
  }
}

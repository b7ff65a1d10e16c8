/*
 * Reads and writes RecmdContentResponse JSON with Moshi, decoding each contents element through
 * the adapter Moshi supplies for RecmdContentProfile. Unlike the profile adapter, contents is
 * enforced: fromJson throws if the key is absent or its value is null, while nextPageToken may be
 * missing or null.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RecmdContentResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecmdContentResponse>() {
  /**
   * Index 0 is contents and index 1 is nextPageToken, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contents", "nextPageToken")

  private val listOfRecmdContentProfileAdapter: JsonAdapter<List<RecmdContentProfile>> =
      moshi.adapter(Types.newParameterizedType(List::class.javaObjectType,
      RecmdContentProfile::class.java), emptySet(), "contents")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextPageToken")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RecmdContentResponse").append(')') }

  public override fun fromJson(reader: JsonReader): RecmdContentResponse {
    var contents: List<RecmdContentProfile>? = null
    var nextPageToken: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "contents": null fails immediately, and unexpectedNull reports both the
        // property and the JSON path.
        0 -> contents = listOfRecmdContentProfileAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("contents", "contents", reader)
        1 -> nextPageToken = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A contents key that never appears fails here via missingProperty, after the whole object has
    // been consumed.
    return RecmdContentResponse(
        contents = contents ?: throw Util.missingProperty("contents", "contents", reader),
        nextPageToken = nextPageToken
    )
  }

  /**
   * The list is written with its nested profile adapter, and a null response throws.
   */
  public override fun toJson(writer: JsonWriter, value: RecmdContentResponse?) {
     if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("contents")
    listOfRecmdContentProfileAdapter.toJson(writer, value.contents)

    writer.name("nextPageToken")
    nullableStringAdapter.toJson(writer, value.nextPageToken)

    writer.endObject()
  }
}

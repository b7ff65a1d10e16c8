/*
 * Reads and writes ContentServicesContentResponse as a JSON object through Moshi. Delegate
 * adapters for the profile list, nullable String and nullable Int are built once from the Moshi
 * instance passed in. fromJson walks the object's keys, maps each through the options table to a
 * field, and skips unknown keys. data is the only required field, so the object is built only
 * after the loop confirms it was present and non-null, while the other two may stay null. toJson
 * writes all three keys in fixed order and rejects a null value.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ContentServicesContentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentServicesContentResponse>() {
    /**
     * Order fixes the selectName indices: data is 0, nextPageToken 1, numResults 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "nextPageToken", "numResults")

    private val listOfIndexedContentProfileAdapter: JsonAdapter<List<IndexedContentProfile>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, IndexedContentProfile::class.java), emptySet(),
            "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "nextPageToken")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "numResults")

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("ContentServicesContentResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ContentServicesContentResponse {
        // Nullable only as a not-yet-seen marker; it must be non-null before the constructor call
        // below.
        var data: List<IndexedContentProfile>? = null
        var nextPageToken: String? = null
        var numResults: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for data throws here at once, separate from the
                    // missing-key case checked after the loop.
                    data = listOfIndexedContentProfileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                            "data", reader)
                }
                1 -> nextPageToken = nullableStringAdapter.fromJson(reader)
                2 -> numResults = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached when no data key appeared; for example {"numResults":3} fails here instead of
        // producing an object without a list.
        if (data == null) {
            throw Util.missingProperty("data_", "data", reader)
        }
        return ContentServicesContentResponse(
            data = data,
            nextPageToken = nextPageToken,
            numResults = numResults
        )
    }

    override fun toJson(writer: JsonWriter, value: ContentServicesContentResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfIndexedContentProfileAdapter.toJson(writer, value.data)
        writer.name("nextPageToken")
        nullableStringAdapter.toJson(writer, value.nextPageToken)
        writer.name("numResults")
        nullableIntAdapter.toJson(writer, value.numResults)
        writer.endObject()
    }
}

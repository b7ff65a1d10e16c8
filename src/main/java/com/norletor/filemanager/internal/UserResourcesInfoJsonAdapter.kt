/*
 * Converts UserResourcesInfo to and from a JSON object with Moshi, using one boxed-number adapter
 * per field. Every field is optional, so {} parses to three nulls and unknown names are skipped.
 * toJson always writes the three names in order.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "unused",
    "USELESS_CAST",
)
internal class UserResourcesInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UserResourcesInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("numResources",
            "percentUtilized", "storageSize")

    /**
     * javaObjectType requests the boxed java.lang.Integer adapter, which accepts JSON null; the
     * primitive int adapter would reject it. A value such as 2.5, or one beyond Int range, still
     * fails the read.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "numResources")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "percentUtilized")

    /**
     * The value is read as a Long, so a storage size above Int range, such as 5000000000, is kept.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "storageSize")

    /**
     * 39 is the length of "GeneratedJsonAdapter(UserResourcesInfo)": 20 + 1 + 17 + 1.
     */
    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter").append('(').append("UserResourcesInfo").append(')')
    }

    public override fun fromJson(reader: JsonReader): UserResourcesInfo {
        var numResources: Int? = null
        var percentUtilized: Double? = null
        var storageSize: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    numResources = nullableIntAdapter.fromJson(reader)
                1 ->
                    percentUtilized = nullableDoubleAdapter.fromJson(reader)
                2 ->
                    storageSize = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value must be skipped so the reader stays aligned on
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserResourcesInfo(
                numResources = numResources,
                percentUtilized = percentUtilized,
                storageSize = storageSize
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UserResourcesInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("numResources")
        nullableIntAdapter.toJson(writer, value_.numResources)
        writer.name("percentUtilized")
        nullableDoubleAdapter.toJson(writer, value_.percentUtilized)
        writer.name("storageSize")
        nullableLongAdapter.toJson(writer, value_.storageSize)
        writer.endObject()
    }
}

/*
 * Converts BlobLocation to and from a JSON object using Moshi. The constructor asks the Moshi
 * instance for a nullable String adapter and a nullable Int adapter once, and every read and write
 * reuses them. Reading matches each key against a fixed options table, hands the value to the
 * matching delegate, skips unknown keys, and builds the object only after the closing brace.
 * Writing emits the three keys in a fixed order.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class BlobLocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BlobLocation>() {
    /**
     * selectName returns the index into this list, so 0 is bucketName, 1 is key and 2 is
     * resolution; reordering these names changes which field each branch fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bucketName", "key", "resolution")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "bucketName")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "resolution")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BlobLocation").append(')')
    }

    override fun fromJson(reader: JsonReader): BlobLocation {
        // Every field starts null, so a key missing from the JSON leaves its field null rather
        // than failing.
        var bucketName: String? = null
        var key: String? = null
        var resolution: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> bucketName = nullableStringAdapter.fromJson(reader)
                1 -> key = nullableStringAdapter.fromJson(reader)
                2 -> resolution = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BlobLocation(
            bucketName = bucketName,
            key = key,
            resolution = resolution
        )
    }

    override fun toJson(writer: JsonWriter, value: BlobLocation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written in this order; how a null value is rendered is left to
        // the delegate adapters and the writer.
        writer.beginObject()
        writer.name("bucketName")
        nullableStringAdapter.toJson(writer, value.bucketName)
        writer.name("key")
        nullableStringAdapter.toJson(writer, value.key)
        writer.name("resolution")
        nullableIntAdapter.toJson(writer, value.resolution)
        writer.endObject()
    }
}

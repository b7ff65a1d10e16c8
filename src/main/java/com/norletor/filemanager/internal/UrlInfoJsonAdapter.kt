/*
 * Converts UrlInfo to and from a JSON object with Moshi, handing each field to a nested adapter
 * fetched once from the Moshi instance. fromJson accepts names in any order, skips unknown ones,
 * keeps the last value of a repeated name and requires a non-null "type". toJson writes all five
 * names in a fixed order.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "unused",
    "USELESS_CAST",
)
internal class UrlInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UrlInfo>() {
    /**
     * selectName returns an index into this list, so the order here fixes the branch numbers
     * below: mimeType 0, regex 1, s3Info 2, type 3, url 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mimeType", "regex",
            "s3Info", "type", "url")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "mimeType")

    private val nullableBlobLocationAdapter: JsonAdapter<BlobLocation?> =
            moshi.adapter(BlobLocation::class.java, emptySet(), "s3Info")

    private val urlInfoTypeAdapter: JsonAdapter<UrlInfoType> =
            moshi.adapter(UrlInfoType::class.java, emptySet(), "type")

    /**
     * Capacity 29 is the exact length of "GeneratedJsonAdapter(UrlInfo)": 20 + 1 + 7 + 1.
     */
    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter").append('(').append("UrlInfo").append(')')
    }

    public override fun fromJson(reader: JsonReader): UrlInfo {
        var mimeType: String? = null
        var regex: String? = null
        var s3Info: BlobLocation? = null
        var type: UrlInfoType? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    mimeType = nullableStringAdapter.fromJson(reader)
                1 ->
                    regex = nullableStringAdapter.fromJson(reader)
                2 ->
                    s3Info = nullableBlobLocationAdapter.fromJson(reader)
                // An explicit JSON null for type is rejected here, and the error names the
                // property and the reader's path.
                3 ->
                    type = urlInfoTypeAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                4 ->
                    url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value moves the reader past the whole unknown
                    // pair, so the loop lands on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing type fails only here, after the whole object has been read. For example,
        // {"url":"a"} throws, while an object holding only a type parses with the other four
        // fields null.
        return UrlInfo(
                mimeType = mimeType,
                regex = regex,
                s3Info = s3Info,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                url = url
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UrlInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value_.mimeType)
        writer.name("regex")
        nullableStringAdapter.toJson(writer, value_.regex)
        writer.name("s3Info")
        nullableBlobLocationAdapter.toJson(writer, value_.s3Info)
        writer.name("type")
        urlInfoTypeAdapter.toJson(writer, value_.type)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}

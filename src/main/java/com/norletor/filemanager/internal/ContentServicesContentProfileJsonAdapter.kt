/*
 * Converts ContentServicesContentProfile to and from a JSON object with Moshi. Four delegate
 * adapters are built once from the Moshi instance and shared across the fields: one for string
 * lists, one for strings, one for Grade and one for Long. fromJson matches each key against a
 * fixed name table by index and fills local variables before building the object. toJson writes
 * the same fifteen keys back in table order. The reader or writer must be positioned where an
 * object begins.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ContentServicesContentProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentServicesContentProfile>() {
    /**
     * A name's position in this table is the index that selectName returns, so the table must stay
     * in step with the when branches in fromJson. For example, "grade" is the seventh name, index
     * 6, and is handled by case 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tags",
            "author",
            "category",
            "clientPlatform",
            "contentId",
            "description",
            "grade",
            "lastAccessed",
            "ownerId",
            "previewUrl",
            "shareId",
            "sharedDate",
            "subjects",
            "title",
            "uploadedDate")

    /**
     * This one list adapter serves both tags and subjects, just as the single string adapter below
     * serves all nine string properties.
     */
    private val stringListAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "tags")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "author")

    private val gradeAdapter: JsonAdapter<Grade?> = moshi.adapter(Grade::class.java, emptySet(),
            "grade")

    /**
     * The boxed Long type is used so that the adapter accepts JSON null; lastAccessed, sharedDate
     * and uploadedDate all share it.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "lastAccessed")

    /**
     * Returns a fixed label; 51 is only the builder's initial capacity.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("ContentServicesContentProfile").append(')')
    }

    override fun fromJson(reader: JsonReader): ContentServicesContentProfile {
        // Each local starts as null, so a key missing from the input leaves that property null in
        // the result.
        var tags: List<String>? = null
        var author: String? = null
        var category: String? = null
        var clientPlatform: String? = null
        var contentId: String? = null
        var description: String? = null
        var grade: Grade? = null
        var lastAccessed: Long? = null
        var ownerId: String? = null
        var previewUrl: String? = null
        var shareId: String? = null
        var sharedDate: Long? = null
        var subjects: List<String>? = null
        var title: String? = null
        var uploadedDate: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice in the input, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> tags = stringListAdapter.fromJson(reader)
                1 -> author = stringAdapter.fromJson(reader)
                2 -> category = stringAdapter.fromJson(reader)
                3 -> clientPlatform = stringAdapter.fromJson(reader)
                4 -> contentId = stringAdapter.fromJson(reader)
                5 -> description = stringAdapter.fromJson(reader)
                6 -> grade = gradeAdapter.fromJson(reader)
                7 -> lastAccessed = longAdapter.fromJson(reader)
                8 -> ownerId = stringAdapter.fromJson(reader)
                9 -> previewUrl = stringAdapter.fromJson(reader)
                10 -> shareId = stringAdapter.fromJson(reader)
                11 -> sharedDate = longAdapter.fromJson(reader)
                12 -> subjects = stringListAdapter.fromJson(reader)
                13 -> title = stringAdapter.fromJson(reader)
                14 -> uploadedDate = longAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, so it must come after the loop, which stops once
        // hasNext reports no more members.
        reader.endObject()
        return ContentServicesContentProfile(
                tags = tags,
                author = author,
                category = category,
                clientPlatform = clientPlatform,
                contentId = contentId,
                description = description,
                grade = grade,
                lastAccessed = lastAccessed,
                ownerId = ownerId,
                previewUrl = previewUrl,
                shareId = shareId,
                sharedDate = sharedDate,
                subjects = subjects,
                title = title,
                uploadedDate = uploadedDate
        )
    }

    override fun toJson(writer: JsonWriter, value: ContentServicesContentProfile?) {
        // Null is rejected here. Callers that need null output wrap this adapter with nullSafe(),
        // which writes JSON null without calling this method.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null, in the same order as the options
        // table. Whether a null member appears in the output is left to the writer's null
        // handling.
        writer.name("tags")
        stringListAdapter.toJson(writer, value.tags)
        writer.name("author")
        stringAdapter.toJson(writer, value.author)
        writer.name("category")
        stringAdapter.toJson(writer, value.category)
        writer.name("clientPlatform")
        stringAdapter.toJson(writer, value.clientPlatform)
        writer.name("contentId")
        stringAdapter.toJson(writer, value.contentId)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("grade")
        gradeAdapter.toJson(writer, value.grade)
        writer.name("lastAccessed")
        longAdapter.toJson(writer, value.lastAccessed)
        writer.name("ownerId")
        stringAdapter.toJson(writer, value.ownerId)
        writer.name("previewUrl")
        stringAdapter.toJson(writer, value.previewUrl)
        writer.name("shareId")
        stringAdapter.toJson(writer, value.shareId)
        writer.name("sharedDate")
        longAdapter.toJson(writer, value.sharedDate)
        writer.name("subjects")
        stringListAdapter.toJson(writer, value.subjects)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("uploadedDate")
        longAdapter.toJson(writer, value.uploadedDate)
        writer.endObject()
    }
}

/*
 * Converts RecmdContentProfile objects to and from JSON with Moshi, covering seventeen properties
 * that are all nullable. The constructor fetches four delegate adapters from the Moshi instance
 * once, and they are shared across fields by type. fromJson matches each name against the options
 * table by index, passes the value to a delegate, and builds the profile from whatever was seen.
 * toJson writes every property in a fixed order. A missing key and an explicit null both leave a
 * property null, and names outside the table are skipped.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class RecmdContentProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecmdContentProfile>() {
  /**
   * Each name's position is the index that selectName returns and that the when branches in
   * fromJson match, so inserting or reordering a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tags", "author", "category",
      "clientPlatform", "contentId", "description", "grade", "lastAccessed", "lastModified",
      "ownerId", "parentFolder", "previewUrl", "shareId", "sharedDate", "subjects", "title",
      "uploadedDate")

  /**
   * The same adapter also decodes and encodes subjects, and the last argument only names a
   * property.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tags")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "author")

  private val nullableGradeAdapter: JsonAdapter<Grade?> = moshi.adapter(Grade::class.java,
      emptySet(), "grade")

  /**
   * javaObjectType yields the boxed java.lang.Long, so the adapter can return null; the primitive
   * long class could not. It serves lastAccessed, lastModified, sharedDate and uploadedDate.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "lastAccessed")

  /**
   * The capacity 41 is exactly the length of "GeneratedJsonAdapter(RecmdContentProfile)", which is
   * 21 + 19 + 1 characters.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RecmdContentProfile").append(')') }

  /**
   * Every local starts null and no property is required, so an input of {} yields a profile with
   * all seventeen fields null. If a key repeats, the later value overwrites the earlier one.
   */
  public override fun fromJson(reader: JsonReader): RecmdContentProfile {
    var tags: List<String>? = null
    var author: String? = null
    var category: String? = null
    var clientPlatform: String? = null
    var contentId: String? = null
    var description: String? = null
    var grade: Grade? = null
    var lastAccessed: Long? = null
    var lastModified: Long? = null
    var ownerId: String? = null
    var parentFolder: String? = null
    var previewUrl: String? = null
    var shareId: String? = null
    var sharedDate: Long? = null
    var subjects: List<String>? = null
    var title: String? = null
    var uploadedDate: Long? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index into options, or -1 for any name not in it.
      when (reader.selectName(options)) {
        0 -> tags = nullableListOfStringAdapter.fromJson(reader)
        1 -> author = nullableStringAdapter.fromJson(reader)
        2 -> category = nullableStringAdapter.fromJson(reader)
        3 -> clientPlatform = nullableStringAdapter.fromJson(reader)
        4 -> contentId = nullableStringAdapter.fromJson(reader)
        5 -> description = nullableStringAdapter.fromJson(reader)
        6 -> grade = nullableGradeAdapter.fromJson(reader)
        7 -> lastAccessed = nullableLongAdapter.fromJson(reader)
        8 -> lastModified = nullableLongAdapter.fromJson(reader)
        9 -> ownerId = nullableStringAdapter.fromJson(reader)
        10 -> parentFolder = nullableStringAdapter.fromJson(reader)
        11 -> previewUrl = nullableStringAdapter.fromJson(reader)
        12 -> shareId = nullableStringAdapter.fromJson(reader)
        13 -> sharedDate = nullableLongAdapter.fromJson(reader)
        14 -> subjects = nullableListOfStringAdapter.fromJson(reader)
        15 -> title = nullableStringAdapter.fromJson(reader)
        16 -> uploadedDate = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested objects or arrays, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RecmdContentProfile(
      tags = tags,
      author = author,
      category = category,
      clientPlatform = clientPlatform,
      contentId = contentId,
      description = description,
      grade = grade,
      lastAccessed = lastAccessed,
      lastModified = lastModified,
      ownerId = ownerId,
      parentFolder = parentFolder,
      previewUrl = previewUrl,
      shareId = shareId,
      sharedDate = sharedDate,
      subjects = subjects,
      title = title,
      uploadedDate = uploadedDate
    )
  }

  /**
   * A null profile is rejected rather than written as JSON null, and callers needing that use the
   * nullSafe wrapper.
   */
  public override fun toJson(writer: JsonWriter, value: RecmdContentProfile?) {
     if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Names are written even for null values. With the writer's serializeNulls left off, Moshi
    // drops such pairs, so null properties are omitted from the output.
    writer.beginObject()
    writer.name("tags")
    nullableListOfStringAdapter.toJson(writer, value.tags)

    writer.name("author")
    nullableStringAdapter.toJson(writer, value.author)

    writer.name("category")
    nullableStringAdapter.toJson(writer, value.category)

    writer.name("clientPlatform")
    nullableStringAdapter.toJson(writer, value.clientPlatform)

    writer.name("contentId")
    nullableStringAdapter.toJson(writer, value.contentId)

    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)

    writer.name("grade")
    nullableGradeAdapter.toJson(writer, value.grade)

    writer.name("lastAccessed")
    nullableLongAdapter.toJson(writer, value.lastAccessed)

    writer.name("lastModified")
    nullableLongAdapter.toJson(writer, value.lastModified)

    writer.name("ownerId")
    nullableStringAdapter.toJson(writer, value.ownerId)

    writer.name("parentFolder")
    nullableStringAdapter.toJson(writer, value.parentFolder)

    writer.name("previewUrl")
    nullableStringAdapter.toJson(writer, value.previewUrl)

    writer.name("shareId")
    nullableStringAdapter.toJson(writer, value.shareId)

    writer.name("sharedDate")
    nullableLongAdapter.toJson(writer, value.sharedDate)

    writer.name("subjects")
    nullableListOfStringAdapter.toJson(writer, value.subjects)

    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)

    writer.name("uploadedDate")
    nullableLongAdapter.toJson(writer, value.uploadedDate)

    writer.endObject()
  }
}

/*
 * Converts IndexedContentProfile to and from a JSON object with Moshi, handling thirty named
 * fields, every one of them nullable. The constructor builds one delegate adapter per value type
 * (string list, String, Grade, Long, Int) from the supplied Moshi, and both directions share those
 * delegates. Reading maps each key to an index through the options table and stores the decoded
 * value in a local, then builds the profile once the object is closed. Writing emits all thirty
 * names in that same order, passing each property to the matching delegate, so a round trip keeps
 * field order stable.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IndexedContentProfileJsonAdapter(moshi: Moshi) : JsonAdapter<IndexedContentProfile>() {
  /**
   * The position of each name here is the index that selectName returns, and the when branches in
   * fromJson depend on it: "tags" is 0 and "uploadedDate" is 29. Inserting or reordering a name
   * shifts every later index. Any name not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tags", "author", "category",
      "clientPlatform", "componentType", "componentTypes", "contentId", "country", "description",
      "fileName", "grade", "labels", "language", "lastAccessed", "lastModified", "ownerId",
      "parent", "parentFolder", "parentShareId", "popularity", "previewUrl", "priorityIndex",
      "region", "resourceType", "shareId", "standardSets", "standardStrands", "subjects", "title",
      "uploadedDate")

  /**
   * One adapter serves all five list fields (tags, componentTypes, standardSets, standardStrands,
   * subjects). The "tags" argument is only a label Moshi uses when reporting lookup problems.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tags")

  /**
   * This single adapter is shared by every plain String field, not only author.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "author")

  private val nullableGradeAdapter: JsonAdapter<Grade?> = moshi.adapter(Grade::class.java,
      emptySet(), "grade")

  /**
   * javaObjectType resolves to the boxed java.lang.Long, so a JSON null can come back as null. It
   * serves lastAccessed, lastModified and uploadedDate.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(),
      "lastAccessed")

  /**
   * This is the boxed Int adapter, shared by popularity and priorityIndex.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(),
      "popularity")

  /**
   * The capacity of 43 is the exact length of the result: 21 characters for
   * "GeneratedJsonAdapter(", 21 for "IndexedContentProfile" and 1 for ")".
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("IndexedContentProfile").append(')') }

  /**
   * Each local starts as null and stays null when its key is absent, so an empty object {} yields
   * a profile with every field null. If a key appears twice, the later value overwrites the
   * earlier one.
   */
  override fun fromJson(reader: JsonReader): IndexedContentProfile {
    reader.beginObject()
    var tags: List<String>? = null
    var author: String? = null
    var category: String? = null
    var clientPlatform: String? = null
    var componentType: String? = null
    var componentTypes: List<String>? = null
    var contentId: String? = null
    var country: String? = null
    var description: String? = null
    var fileName: String? = null
    var grade: Grade? = null
    var labels: String? = null
    var language: String? = null
    var lastAccessed: Long? = null
    var lastModified: Long? = null
    var ownerId: String? = null
    var parent: String? = null
    var parentFolder: String? = null
    var parentShareId: String? = null
    var popularity: Int? = null
    var previewUrl: String? = null
    var priorityIndex: Int? = null
    var region: String? = null
    var resourceType: String? = null
    var shareId: String? = null
    var standardSets: List<String>? = null
    var standardStrands: List<String>? = null
    var subjects: List<String>? = null
    var title: String? = null
    var uploadedDate: Long? = null
    while (reader.hasNext()) {
      // For example, the key "grade" selects index 10 and is decoded by the Grade adapter. An
      // explicit JSON null decodes to null in the same way as a missing key.
      when (reader.selectName(options)) {
        0 -> tags = nullableListOfStringAdapter.fromJson(reader)
        1 -> author = nullableStringAdapter.fromJson(reader)
        2 -> category = nullableStringAdapter.fromJson(reader)
        3 -> clientPlatform = nullableStringAdapter.fromJson(reader)

        4 -> componentType = nullableStringAdapter.fromJson(reader)
        5 -> componentTypes = nullableListOfStringAdapter.fromJson(reader)
        6 -> contentId = nullableStringAdapter.fromJson(reader)
        7 -> country = nullableStringAdapter.fromJson(reader)
        8 -> description = nullableStringAdapter.fromJson(reader)
        9 -> fileName = nullableStringAdapter.fromJson(reader)
        10 -> grade = nullableGradeAdapter.fromJson(reader)
        11 -> labels = nullableStringAdapter.fromJson(reader)
        12 -> language = nullableStringAdapter.fromJson(reader)
        13 -> lastAccessed = nullableLongAdapter.fromJson(reader)
        14 -> lastModified = nullableLongAdapter.fromJson(reader)
        15 -> ownerId = nullableStringAdapter.fromJson(reader)
        16 -> parent = nullableStringAdapter.fromJson(reader)
        17 -> parentFolder = nullableStringAdapter.fromJson(reader)
        18 -> parentShareId = nullableStringAdapter.fromJson(reader)
        19 -> popularity = nullableIntAdapter.fromJson(reader)
        20 -> previewUrl = nullableStringAdapter.fromJson(reader)
        21 -> priorityIndex = nullableIntAdapter.fromJson(reader)
        22 -> region = nullableStringAdapter.fromJson(reader)
        23 -> resourceType = nullableStringAdapter.fromJson(reader)
        24 -> shareId = nullableStringAdapter.fromJson(reader)
        25 -> standardSets = nullableListOfStringAdapter.fromJson(reader)
        26 -> standardStrands = nullableListOfStringAdapter.fromJson(reader)
        27 -> subjects = nullableListOfStringAdapter.fromJson(reader)
        28 -> title = nullableStringAdapter.fromJson(reader)
        29 -> uploadedDate = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including any nested object or array. Without it,
          // the next hasNext call would see that value instead of the next name.
          reader.skipValue()
        }
      }
    }
    // This is reached only when hasNext returns false, so the reader sits at the closing brace
    // that endObject consumes.
    reader.endObject()
    // Arguments are passed by name, so the order of this list does not need to match the options
    // table.
    return IndexedContentProfile(
        tags = tags,
        author = author,
        category = category,
        clientPlatform = clientPlatform,

        componentType = componentType,
        componentTypes = componentTypes,
        contentId = contentId,
        country = country,
        description = description,
        fileName = fileName,
        grade = grade,
        labels = labels,
        language = language,
        lastAccessed = lastAccessed,
        lastModified = lastModified,
        ownerId = ownerId,
        parent = parent,
        parentFolder = parentFolder,
        parentShareId = parentShareId,
        popularity = popularity,
        previewUrl = previewUrl,
        priorityIndex = priorityIndex,
        region = region,
        resourceType = resourceType,
        shareId = shareId,
        standardSets = standardSets,
        standardStrands = standardStrands,
        subjects = subjects,
        title = title,
        uploadedDate = uploadedDate
    )
  }

  /**
   * A null profile is rejected outright. Callers that need to write null must go through
   * nullSafe(), as the message says.
   */
  override fun toJson(writer: JsonWriter, value_: IndexedContentProfile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written even when its value is null. Whether such an entry appears as null or
    // is dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("tags")
    nullableListOfStringAdapter.toJson(writer, value_.tags)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("clientPlatform")
    nullableStringAdapter.toJson(writer, value_.clientPlatform)
    writer.name("componentType")
    nullableStringAdapter.toJson(writer, value_.componentType)
    writer.name("componentTypes")
    nullableListOfStringAdapter.toJson(writer, value_.componentTypes)
    writer.name("contentId")
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("fileName")
    nullableStringAdapter.toJson(writer, value_.fileName)
    writer.name("grade")
    // Grade is written with whatever adapter Moshi resolved for that type.
    nullableGradeAdapter.toJson(writer, value_.grade)
    writer.name("labels")
    nullableStringAdapter.toJson(writer, value_.labels)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("lastAccessed")
    nullableLongAdapter.toJson(writer, value_.lastAccessed)
    writer.name("lastModified")
    nullableLongAdapter.toJson(writer, value_.lastModified)
    writer.name("ownerId")
    nullableStringAdapter.toJson(writer, value_.ownerId)
    writer.name("parent")
    nullableStringAdapter.toJson(writer, value_.parent)
    writer.name("parentFolder")
    nullableStringAdapter.toJson(writer, value_.parentFolder)
    writer.name("parentShareId")
    nullableStringAdapter.toJson(writer, value_.parentShareId)
    writer.name("popularity")
    nullableIntAdapter.toJson(writer, value_.popularity)
    writer.name("previewUrl")
    nullableStringAdapter.toJson(writer, value_.previewUrl)
    writer.name("priorityIndex")
    nullableIntAdapter.toJson(writer, value_.priorityIndex)
    writer.name("region")

    nullableStringAdapter.toJson(writer, value_.region)
    writer.name("resourceType")
    nullableStringAdapter.toJson(writer, value_.resourceType)
    writer.name("shareId")
    nullableStringAdapter.toJson(writer, value_.shareId)
    writer.name("standardSets")
    nullableListOfStringAdapter.toJson(writer, value_.standardSets)
    writer.name("standardStrands")
    nullableListOfStringAdapter.toJson(writer, value_.standardStrands)
    writer.name("subjects")
    nullableListOfStringAdapter.toJson(writer, value_.subjects)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("uploadedDate")
    nullableLongAdapter.toJson(writer, value_.uploadedDate)
    // This closes the object after the last of the thirty fields, uploadedDate.
    writer.endObject()
  }

}

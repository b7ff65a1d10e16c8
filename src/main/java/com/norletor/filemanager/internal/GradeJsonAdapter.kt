/*
 * Moshi adapter for Grade that requires both "levels" and "locale". It reads a JSON object and
 * skips unknown names; if a name repeats, the last value wins. An explicit JSON null throws
 * unexpectedNull straight away. A key that never appears throws missingProperty once the object
 * closes. Both fields are mandatory, so there is no default mask and no reflective constructor.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GradeJsonAdapter(moshi: Moshi) : JsonAdapter<Grade>() {
  private val options: JsonReader.Options = JsonReader.Options.of("levels", "locale")

  /**
   * The elements use the boxed Integer type, because a parameterized List holds objects, not
   * primitive ints.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Int::class.javaObjectType), emptySet(), "levels")

  private val localeAdapter: JsonAdapter<Locale> = moshi.adapter(Locale::class.java, emptySet(),
      "locale")

  override fun toString(): String = "GeneratedJsonAdapter(Grade)"

  override fun fromJson(reader: JsonReader): Grade {
    var levels: List<Int>? = null
    var locale: Locale? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          levels = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("levels", "levels",
              reader)
        }
        1 -> {
          locale = localeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-property checks run only after endObject, so a malformed tail is reported before
    // any absence.
    return Grade(
        levels = levels ?: throw Util.missingProperty("levels", "levels", reader),
        locale = locale ?: throw Util.missingProperty("locale", "locale", reader)
    )
  }

  /**
   * Both properties are always written, levels first and then locale.
   */
  override fun toJson(writer: JsonWriter, value_: Grade?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("levels")
    listOfIntAdapter.toJson(writer, value_.levels)
    writer.name("locale")
    localeAdapter.toJson(writer, value_.locale)
    writer.endObject()
  }
}

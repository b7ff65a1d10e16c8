/*
 * Maps a Folder to and from a JSON object with the nullable string keys "title" and "parentFolder"
 * using Moshi. On reading, each matched name goes through the shared string adapter, and unknown
 * names are skipped. A bit mask records which defaulted parameters appeared. When parentFolder is
 * present, the plain constructor is called. Otherwise Kotlin's synthetic defaults constructor is
 * found by reflection, once, and then reused.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FolderJsonAdapter(moshi: Moshi) : JsonAdapter<Folder>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "parentFolder")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Volatile so other threads see the cached constructor; a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Folder>? = null

  override fun toString(): String = "GeneratedJsonAdapter(Folder)"

  override fun fromJson(reader: JsonReader): Folder {
    var title: String? = null
    var parentFolder: String? = null
    // A cleared bit marks a defaulted parameter that was present in the JSON.
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> {
          parentFolder = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 turns -1 into -3; it marks parentFolder as supplied, even when its JSON
          // value is null.
          mask = mask and (1 shl 1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only parentFolder carries a bit, so -3 means every defaulted parameter was read. A missing
    // title simply stays null.
    if (mask == (1 shl 1).inv()) {
      return Folder(
          title = title,
          parentFolder = parentFolder
      )
    }
    // Missing defaulted parameters are filled in by the synthetic defaults constructor.
    val localConstructor: Constructor<Folder> = this.constructorRef
        ?: Folder::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // If parentFolder was absent, the mask stays -1, and the set bit 1 makes the constructor use
    // its default instead of the null passed here.
    return localConstructor.newInstance(title, parentFolder, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: Folder?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("parentFolder")
    nullableStringAdapter.toJson(writer, value_.parentFolder)
    writer.endObject()
  }
}

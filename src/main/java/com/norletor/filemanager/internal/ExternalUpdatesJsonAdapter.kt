/*
 * Converts ExternalUpdates to and from a JSON object with one key per property, handing each value
 * to an adapter fetched from the Moshi instance at construction. Reading gathers values into
 * locals while clearing one bit per key seen. It then calls the plain constructor when every key
 * appeared, or the cached Kotlin defaults constructor otherwise. Writing emits all twelve keys in
 * a fixed order. The adapters and the cached constructor are shared by all calls on one instance.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ExternalUpdatesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExternalUpdates>() {
    /**
     * Key order fixes the indices selectName returns, which must match the branches in fromJson
     * and the bit positions in the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tags", "author",
            "category", "componentTypes", "country", "description", "expiry", "grades", "language",
            "standardSets", "subjects", "title")

    /**
     * Shared by tags, standardSets and subjects, since all three are lists of strings.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "tags")

    /**
     * Shared by author, description and title.
     */
    private val nullableStringUpdateAdapter: JsonAdapter<StringUpdate?> =
            moshi.adapter(StringUpdate::class.java, emptySet(), "author")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "category")

    private val nullableListOfComponentTypeAdapter:
            JsonAdapter<List<ComponentType>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ComponentType::class.java),
                    emptySet(), "componentTypes")

    private val nullableCountryAdapter: JsonAdapter<Country?> =
            moshi.adapter(Country::class.java, emptySet(), "country")

    /**
     * The boxed Long type lets this adapter read and write a JSON null for expiry.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "expiry")

    private val nullableListOfGradeAdapter: JsonAdapter<List<Grade>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Grade::class.java),
            emptySet(), "grades")

    private val nullableLanguageAdapter: JsonAdapter<Language?> =
            moshi.adapter(Language::class.java, emptySet(), "language")

    /**
     * Caches the reflective lookup of the defaults constructor. It is volatile so one thread sees
     * another's write, and threads that race to fill it all find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ExternalUpdates>? = null

    /**
     * 37 is the exact length of the built text: 21 for the prefix, 15 for the class name and 1 for
     * the closing bracket.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ExternalUpdates").append(')') }

    override fun fromJson(reader: JsonReader): ExternalUpdates {
        var tags: List<String>? = null
        var author: StringUpdate? = null
        var category: String? = null
        var componentTypes: List<ComponentType>? = null
        var country: Country? = null
        var description: StringUpdate? = null
        var expiry: Long? = null
        var grades: List<Grade>? = null
        var language: Language? = null
        var standardSets: List<String>? = null
        var subjects: List<String>? = null
        var title: StringUpdate? = null
        // All bits start set, and each key read clears its own bit, so a bit still set among the
        // low twelve marks a property whose default must be used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name not in options gives -1, and a repeated key simply overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so it counts as supplied rather
                    // than defaulted.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    author = nullableStringUpdateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    category = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    componentTypes = nullableListOfComponentTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    country = nullableCountryAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    description = nullableStringUpdateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    expiry = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    grades = nullableListOfGradeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    language = nullableLanguageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    standardSets = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    subjects = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    title = nullableStringUpdateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Called once every key of the object has been consumed by the loop above.
        reader.endObject()
        // mask0 equals 0xfffff000 only when all twelve low bits are cleared. For example, an
        // object holding just tags and title leaves 0xfffff7fe and takes the reflective path.
        if (mask0 == 0xfffff000.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ExternalUpdates(tags, author, category, componentTypes, country, description,
                    expiry, grades, language, standardSets, subjects, title)
        } else {
            // The defaults constructor takes the twelve values plus an int mask and a marker; bits
            // still set in the mask tell it to substitute each property's declared default.
            val localConstructor: Constructor<ExternalUpdates> = this.constructorRef ?:
                    ExternalUpdates::class.java.getDeclaredConstructor(List::class.java,
                    StringUpdate::class.java, String::class.java, List::class.java,
                    Country::class.java, StringUpdate::class.java, Long::class.javaObjectType,
                    List::class.java, Language::class.java, List::class.java, List::class.java,
                    StringUpdate::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The marker argument is passed as null, since it only distinguishes this
            // constructor's signature.
            return localConstructor.newInstance(tags, author, category, componentTypes, country,
                    description, expiry, grades, language, standardSets, subjects, title,
                    mask0, null)
        }
    }

    /**
     * Writes every property in the same order as options; with serializeNulls off, Moshi's
     * JsonWriter drops a key whose value is null.
     */
    override fun toJson(writer: JsonWriter, value_: ExternalUpdates?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)

        writer.name("author")
        nullableStringUpdateAdapter.toJson(writer, value_.author)

        writer.name("category")
        nullableStringAdapter.toJson(writer, value_.category)

        writer.name("componentTypes")
        nullableListOfComponentTypeAdapter.toJson(writer, value_.componentTypes)

        writer.name("country")
        nullableCountryAdapter.toJson(writer, value_.country)

        writer.name("description")
        nullableStringUpdateAdapter.toJson(writer, value_.description)

        writer.name("expiry")
        nullableLongAdapter.toJson(writer, value_.expiry)

        writer.name("grades")
        nullableListOfGradeAdapter.toJson(writer, value_.grades)

        writer.name("language")
        nullableLanguageAdapter.toJson(writer, value_.language)

        writer.name("standardSets")
        nullableListOfStringAdapter.toJson(writer, value_.standardSets)

        writer.name("subjects")
        nullableListOfStringAdapter.toJson(writer, value_.subjects)

        writer.name("title")
        nullableStringUpdateAdapter.toJson(writer, value_.title)

        writer.endObject()
    }
}

/*
 * Converts ContentServicesMetadata objects to and from JSON objects with Moshi. Each property
 * value is handed to a nested adapter that is obtained once from the Moshi instance when this
 * adapter is constructed. Reading matches each key by its index in a fixed name table and keeps
 * every property in a nullable local. At the end it builds the object with either the direct
 * constructor or a default-argument constructor found by reflection, depending on whether "local"
 * appeared. A bit mask carries that choice from the read loop to the construction step, and the
 * reflective constructor is cached in a field for later calls. Writing emits all 45 keys in the
 * same fixed order.
 */
package com.norletor.filemanager.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi JSON adapter for [ContentServicesMetadata].
 */
class ContentServicesMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<ContentServicesMetadata>() {

    /**
     * Key table for selectName, where each name's position is the index handled in fromJson:
     * "tags" is 0, "local" is 24 and "uploadedDate" is 44. Inserting or reordering a name shifts
     * every later branch and the mask bit for "local", so the when branches and the mask constant
     * must change together. The JSON key "type" (index 42) is read into typeField.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tags", "ancestors", "author", "brandLogo", "category", "children", "childrenIds",
        "clientPlatform", "componentType", "componentTypes", "country", "createdDate",
        "defaultPreviewUrl", "defaultThumbnail", "description", "expiry", "externalId",
        "externalUrl", "fileName", "googleDriveId", "grades", "id", "language", "lessonPersistDoc",
        "local", "lppLastModifiedDate", "modifiedBy", "modifiedDate", "nonRecoverableProcessingErrors",
        "parentId", "position", "previewList", "processedResourceUrl", "rawResourceUrl",
        "recoverableProcessingErrors", "resourceType", "source", "sso", "subjects", "subtype",
        "text", "title", "type", "uploadedBy", "uploadedDate"
    )

    /**
     * A single instance serves every List<String> property: tags, ancestors, childrenIds and
     * subjects. The last argument only names a property for Moshi's lookup error messages. Because
     * adapters are resolved here, a type with no available adapter fails when this adapter is
     * created, not at the first parse.
     */
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "tags"
    )

    /**
     * Shared by every plain String property, from author through uploadedBy.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "author")

    /**
     * Children are read and written through the adapter Moshi resolves for ContentServicesMetadata
     * itself, so nested children recurse to whatever depth the JSON nests.
     */
    private val nullableListOfContentServicesMetadataAdapter = moshi.adapter<List<ContentServicesMetadata>?>(
        Types.newParameterizedType(List::class.java, ContentServicesMetadata::class.java),
        emptySet(),
        "children"
    )

    private val nullableComponentTypeAdapter = moshi.adapter<ComponentType?>(
        ComponentType::class.java, emptySet(), "componentType"
    )

    private val nullableListOfComponentTypeAdapter = moshi.adapter<List<ComponentType>?>(
        Types.newParameterizedType(List::class.java, ComponentType::class.java),
        emptySet(),
        "componentTypes"
    )

    private val nullableCountryAdapter = moshi.adapter<Country?>(Country::class.java, emptySet(), "country")

    /**
     * javaObjectType requests the boxed java.lang.Long so that a JSON null becomes a Kotlin null.
     * This one instance serves all seven Long properties, including the JSON "type" key.
     */
    private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "createdDate")

    /**
     * Shared by the five single UrlInfo properties: defaultPreviewUrl, defaultThumbnail,
     * lessonPersistDoc, processedResourceUrl and rawResourceUrl.
     */
    private val nullableUrlInfoAdapter = moshi.adapter<UrlInfo?>(UrlInfo::class.java, emptySet(), "defaultPreviewUrl")

    private val nullableListOfGradeAdapter = moshi.adapter<List<Grade>?>(
        Types.newParameterizedType(List::class.java, Grade::class.java),
        emptySet(),
        "grades"
    )

    private val nullableLanguageAdapter = moshi.adapter<Language?>(Language::class.java, emptySet(), "language")

    /**
     * Shared by both nonRecoverableProcessingErrors and recoverableProcessingErrors.
     */
    private val nullableListOfProcessingErrorAdapter = moshi.adapter<List<ProcessingError>?>(
        Types.newParameterizedType(List::class.java, ProcessingError::class.java),
        emptySet(),
        "nonRecoverableProcessingErrors"
    )

    private val nullableListOfUrlInfoAdapter = moshi.adapter<List<UrlInfo>?>(
        Types.newParameterizedType(List::class.java, UrlInfo::class.java),
        emptySet(),
        "previewList"
    )

    private val nullableResourceTypeAdapter = moshi.adapter<ResourceType?>(ResourceType::class.java, emptySet(), "resourceType")

    private val nullableSsoSchemeAdapter = moshi.adapter<SsoScheme?>(SsoScheme::class.java, emptySet(), "sso")

    @Volatile
    private var constructorRef: Constructor<ContentServicesMetadata>? = null

    override fun toString(): String {
        // The capacity of 45 is exactly the length of the label appended, so the builder never
        // needs to grow.
        return StringBuilder(45)
            .append("GeneratedJsonAdapter(ContentServicesMetadata)")
            .toString()
    }

    /**
     * Reads one JSON object. A JSON null or any other non-object token fails in beginObject,
     * because this adapter does no null handling of its own. Every property starts as null and
     * stays null if its key is absent. If a key appears twice, the later value overwrites the
     * earlier one.
     */
    override fun fromJson(reader: JsonReader): ContentServicesMetadata {
        reader.beginObject()
        var tags: List<String>? = null
        var ancestors: List<String>? = null
        var author: String? = null
        var brandLogo: String? = null
        var category: String? = null
        var children: List<ContentServicesMetadata>? = null
        var childrenIds: List<String>? = null
        var clientPlatform: String? = null
        var componentType: ComponentType? = null
        var componentTypes: List<ComponentType>? = null
        var country: Country? = null
        var createdDate: Long? = null
        var defaultPreviewUrl: UrlInfo? = null
        var defaultThumbnail: UrlInfo? = null
        var description: String? = null
        var expiry: Long? = null
        var externalId: String? = null
        var externalUrl: String? = null
        var fileName: String? = null
        var googleDriveId: String? = null
        var grades: List<Grade>? = null
        var id: String? = null
        var language: Language? = null
        var lessonPersistDoc: UrlInfo? = null
        var local: String? = null
        var lppLastModifiedDate: Long? = null
        var modifiedBy: String? = null
        var modifiedDate: Long? = null
        var nonRecoverableProcessingErrors: List<ProcessingError>? = null
        var parentId: String? = null
        var position: Long? = null
        var previewList: List<UrlInfo>? = null
        var processedResourceUrl: UrlInfo? = null
        var rawResourceUrl: UrlInfo? = null
        var recoverableProcessingErrors: List<ProcessingError>? = null
        var resourceType: ResourceType? = null
        var source: String? = null
        var sso: SsoScheme? = null
        var subjects: List<String>? = null
        var subtype: String? = null
        var text: String? = null
        var title: String? = null
        // Holds the value of the JSON "type" key. The local name differs from the key only inside
        // this method.
        var typeField: Long? = null
        var uploadedBy: String? = null
        var uploadedDate: Long? = null
        // Bit mask for the default-argument constructor, where a set bit means "use the declared
        // default for this parameter position". It starts at -1, with all 32 bits set, and only
        // bit 24, the one for "local", is ever cleared.
        var mask0 = -1

        // Loops over the remaining keys. Their order in the JSON does not matter, because dispatch
        // goes by table index.
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name that is not in the
            // table. The else branch is never reached, because every index from 0 to 44 has its
            // own branch.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, including any
                    // nested objects or arrays. If the reader was set to fail on unknown names,
                    // skipValue throws here instead.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                }
                1 -> {
                    ancestors = nullableListOfStringAdapter.fromJson(reader)
                }
                2 -> {
                    author = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    brandLogo = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    category = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    children = nullableListOfContentServicesMetadataAdapter.fromJson(reader)
                }
                6 -> {
                    childrenIds = nullableListOfStringAdapter.fromJson(reader)
                }
                7 -> {
                    clientPlatform = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    componentType = nullableComponentTypeAdapter.fromJson(reader)
                }
                9 -> {
                    componentTypes = nullableListOfComponentTypeAdapter.fromJson(reader)
                }
                10 -> {
                    country = nullableCountryAdapter.fromJson(reader)
                }
                11 -> {
                    createdDate = nullableLongAdapter.fromJson(reader)
                }
                12 -> {
                    defaultPreviewUrl = nullableUrlInfoAdapter.fromJson(reader)
                }
                13 -> {
                    defaultThumbnail = nullableUrlInfoAdapter.fromJson(reader)
                }
                14 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    expiry = nullableLongAdapter.fromJson(reader)
                }
                16 -> {
                    externalId = nullableStringAdapter.fromJson(reader)
                }
                17 -> {
                    externalUrl = nullableStringAdapter.fromJson(reader)
                }
                18 -> {
                    fileName = nullableStringAdapter.fromJson(reader)
                }
                19 -> {
                    googleDriveId = nullableStringAdapter.fromJson(reader)
                }
                20 -> {
                    grades = nullableListOfGradeAdapter.fromJson(reader)
                }
                21 -> {
                    id = nullableStringAdapter.fromJson(reader)
                }
                22 -> {
                    language = nullableLanguageAdapter.fromJson(reader)
                }
                23 -> {
                    lessonPersistDoc = nullableUrlInfoAdapter.fromJson(reader)
                }
                24 -> {
                    local = nullableStringAdapter.fromJson(reader)
                    // Reading "local" clears bit 24 even when its value is JSON null: -1 and
                    // 0xFEFFFFFF gives 0xFEFFFFFF. This marks the value as coming from the JSON,
                    // so no declared default replaces it. An explicit "local": null therefore
                    // yields null, while a missing key leaves bit 24 set.
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }
                25 -> {
                    lppLastModifiedDate = nullableLongAdapter.fromJson(reader)
                }
                26 -> {
                    modifiedBy = nullableStringAdapter.fromJson(reader)
                }
                27 -> {
                    modifiedDate = nullableLongAdapter.fromJson(reader)
                }
                28 -> {
                    nonRecoverableProcessingErrors = nullableListOfProcessingErrorAdapter.fromJson(reader)
                }
                29 -> {
                    parentId = nullableStringAdapter.fromJson(reader)
                }
                30 -> {
                    position = nullableLongAdapter.fromJson(reader)
                }
                31 -> {
                    previewList = nullableListOfUrlInfoAdapter.fromJson(reader)
                }
                32 -> {
                    processedResourceUrl = nullableUrlInfoAdapter.fromJson(reader)
                }
                33 -> {
                    rawResourceUrl = nullableUrlInfoAdapter.fromJson(reader)
                }
                34 -> {
                    recoverableProcessingErrors = nullableListOfProcessingErrorAdapter.fromJson(reader)
                }
                35 -> {
                    resourceType = nullableResourceTypeAdapter.fromJson(reader)
                }
                36 -> {
                    source = nullableStringAdapter.fromJson(reader)
                }
                37 -> {
                    sso = nullableSsoSchemeAdapter.fromJson(reader)
                }
                38 -> {
                    subjects = nullableListOfStringAdapter.fromJson(reader)
                }
                39 -> {
                    subtype = nullableStringAdapter.fromJson(reader)
                }
                40 -> {
                    text = nullableStringAdapter.fromJson(reader)
                }
                41 -> {
                    title = nullableStringAdapter.fromJson(reader)
                }
                42 -> {
                    typeField = nullableLongAdapter.fromJson(reader)
                }
                43 -> {
                    uploadedBy = nullableStringAdapter.fromJson(reader)
                }
                44 -> {
                    uploadedDate = nullableLongAdapter.fromJson(reader)
                }
                else -> {}
            }
        }
        // endObject consumes the closing brace after the loop, leaving the reader just past this
        // object for whatever the caller reads next.
        reader.endObject()
        // No other branch touches the mask, so equality with 0xFEFFFFFF means exactly that "local"
        // was present. For example, if local is absent, mask0 stays at -1, the test fails and the
        // reflective path below runs.
        if (mask0 == 0xFEFFFFFF.toInt()) {
            // Every value came from the JSON, so the ordinary constructor is called directly and
            // no reflection is needed. The arguments must follow the constructor's parameter
            // order.
            return ContentServicesMetadata(
                tags, ancestors, author, brandLogo, category, children, childrenIds, clientPlatform,
                componentType, componentTypes, country, createdDate, defaultPreviewUrl,
                defaultThumbnail, description, expiry, externalId, externalUrl, fileName,
                googleDriveId, grades, id, language, lessonPersistDoc, local, lppLastModifiedDate,
                modifiedBy, modifiedDate, nonRecoverableProcessingErrors, parentId, position,
                previewList, processedResourceUrl, rawResourceUrl, recoverableProcessingErrors,
                resourceType, source, sso, subjects, subtype, text, title, typeField, uploadedBy,
                uploadedDate
            )
        }
        // The first call that reaches this point looks up the constructor, and later calls reuse
        // constructorRef.
        val localConstructor = constructorRef ?: run {
            // Kotlin gives classes with default arguments a constructor shaped like this one. It
            // takes the 45 property types in order, then one int mask per 32 parameters (two
            // here), then a marker parameter whose type Util.DEFAULT_CONSTRUCTOR_MARKER supplies.
            // Boxed Long types must stay boxed to match the nullable parameters, because any
            // mismatch makes getDeclaredConstructor throw NoSuchMethodException.
            val declaredConstructor = ContentServicesMetadata::class.java.getDeclaredConstructor(
                List::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                ComponentType::class.java,
                List::class.java,
                Country::class.java,
                Long::class.javaObjectType,
                UrlInfo::class.java,
                UrlInfo::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                Language::class.java,
                UrlInfo::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Long::class.javaObjectType,
                List::class.java,
                String::class.java,
                Long::class.javaObjectType,
                List::class.java,
                UrlInfo::class.java,
                UrlInfo::class.java,
                List::class.java,
                ResourceType::class.java,
                String::class.java,
                SsoScheme::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            // The constructor is stored before it is returned, so later parses skip the lookup.
            constructorRef = declaredConstructor
            declaredConstructor
        }
        // Passes mask0 for parameters 0 to 31 and -1 for parameters 32 to 44, plus null for the
        // marker, which only serves to distinguish the signature. With local absent, bit 24 is
        // still set, so the constructor applies the declared default for local. Any exception
        // thrown by the constructor arrives wrapped in InvocationTargetException.
        return localConstructor.newInstance(
            tags, ancestors, author, brandLogo, category, children, childrenIds, clientPlatform,
            componentType, componentTypes, country, createdDate, defaultPreviewUrl,
            defaultThumbnail, description, expiry, externalId, externalUrl, fileName,
            googleDriveId, grades, id, language, lessonPersistDoc, local, lppLastModifiedDate,
            modifiedBy, modifiedDate, nonRecoverableProcessingErrors, parentId, position,
            previewList, processedResourceUrl, rawResourceUrl, recoverableProcessingErrors,
            resourceType, source, sso, subjects, subtype, text, title, typeField, uploadedBy,
            uploadedDate, mask0, -1, null
        )
    }

    /**
     * Writes one object. A null value throws, so callers that need to write null must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ContentServicesMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in options order without checking whether it is present. A
        // null value goes through its nested adapter as a JSON null, and whether that name/null
        // pair appears in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.name("ancestors")
        nullableListOfStringAdapter.toJson(writer, value_.ancestors)
        writer.name("author")
        nullableStringAdapter.toJson(writer, value_.author)
        writer.name("brandLogo")
        nullableStringAdapter.toJson(writer, value_.brandLogo)
        writer.name("category")
        nullableStringAdapter.toJson(writer, value_.category)
        writer.name("children")
        nullableListOfContentServicesMetadataAdapter.toJson(writer, value_.children)
        writer.name("childrenIds")
        nullableListOfStringAdapter.toJson(writer, value_.childrenIds)
        writer.name("clientPlatform")
        nullableStringAdapter.toJson(writer, value_.clientPlatform)
        writer.name("componentType")
        nullableComponentTypeAdapter.toJson(writer, value_.componentType)
        writer.name("componentTypes")
        nullableListOfComponentTypeAdapter.toJson(writer, value_.componentTypes)
        writer.name("country")
        nullableCountryAdapter.toJson(writer, value_.country)
        writer.name("createdDate")
        nullableLongAdapter.toJson(writer, value_.createdDate)
        writer.name("defaultPreviewUrl")
        nullableUrlInfoAdapter.toJson(writer, value_.defaultPreviewUrl)
        writer.name("defaultThumbnail")
        nullableUrlInfoAdapter.toJson(writer, value_.defaultThumbnail)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("expiry")
        nullableLongAdapter.toJson(writer, value_.expiry)
        writer.name("externalId")
        nullableStringAdapter.toJson(writer, value_.externalId)
        writer.name("externalUrl")
        nullableStringAdapter.toJson(writer, value_.externalUrl)
        writer.name("fileName")
        nullableStringAdapter.toJson(writer, value_.fileName)
        writer.name("googleDriveId")
        nullableStringAdapter.toJson(writer, value_.googleDriveId)
        writer.name("grades")
        nullableListOfGradeAdapter.toJson(writer, value_.grades)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("language")
        nullableLanguageAdapter.toJson(writer, value_.language)
        writer.name("lessonPersistDoc")
        nullableUrlInfoAdapter.toJson(writer, value_.lessonPersistDoc)
        writer.name("local")
        nullableStringAdapter.toJson(writer, value_.local)
        writer.name("lppLastModifiedDate")
        nullableLongAdapter.toJson(writer, value_.lppLastModifiedDate)
        writer.name("modifiedBy")
        nullableStringAdapter.toJson(writer, value_.modifiedBy)
        writer.name("modifiedDate")
        nullableLongAdapter.toJson(writer, value_.modifiedDate)
        writer.name("nonRecoverableProcessingErrors")
        nullableListOfProcessingErrorAdapter.toJson(writer, value_.nonRecoverableProcessingErrors)
        writer.name("parentId")
        nullableStringAdapter.toJson(writer, value_.parentId)
        writer.name("position")
        nullableLongAdapter.toJson(writer, value_.position)
        writer.name("previewList")
        nullableListOfUrlInfoAdapter.toJson(writer, value_.previewList)
        writer.name("processedResourceUrl")
        nullableUrlInfoAdapter.toJson(writer, value_.processedResourceUrl)
        writer.name("rawResourceUrl")
        nullableUrlInfoAdapter.toJson(writer, value_.rawResourceUrl)
        writer.name("recoverableProcessingErrors")
        nullableListOfProcessingErrorAdapter.toJson(writer, value_.recoverableProcessingErrors)
        writer.name("resourceType")
        nullableResourceTypeAdapter.toJson(writer, value_.resourceType)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("sso")
        nullableSsoSchemeAdapter.toJson(writer, value_.sso)
        writer.name("subjects")
        nullableListOfStringAdapter.toJson(writer, value_.subjects)
        writer.name("subtype")
        nullableStringAdapter.toJson(writer, value_.subtype)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        // The value of the type property is written under "type", the same key that fromJson reads
        // into typeField, so the two directions round-trip.
        writer.name("type")
        nullableLongAdapter.toJson(writer, value_.type)
        writer.name("uploadedBy")
        nullableStringAdapter.toJson(writer, value_.uploadedBy)
        writer.name("uploadedDate")
        nullableLongAdapter.toJson(writer, value_.uploadedDate)
        writer.endObject()
    }
}

/*
 * Implements the content and resource provider interfaces by turning each request into one call on
 * a ContentServiceApi that Retrofit builds when this class is constructed. Every call gets a fresh
 * trace id and the same product JSON header. The listing calls and getFoldersData read the token
 * from a mutable Holder at subscription time, so that retry(1) after an unauthorized error resends
 * the request with the token from tokenInvalidator; the other calls make a single attempt with the
 * token given. Uploads send three multipart parts: the file, a fixed ACL JSON and metadata JSON
 * built from string templates. Title updates, folder creation and moves send JSON produced by
 * Gson.
 */
package com.norletor.filemanager.internal.contentservices

import android.content.Context
import com.google.gson.Gson
import com.norletor.filemanager.internal.ContentServicesContentResponse
import com.norletor.filemanager.internal.ContentServicesContentSortType
import com.norletor.filemanager.internal.ContentServicesFolderCreationResponse
import com.norletor.filemanager.internal.ContentServicesMetadata
import com.norletor.filemanager.internal.ExternalUpdates
import com.norletor.filemanager.internal.Folder
import com.norletor.filemanager.internal.FolderDataListResponse
import com.norletor.filemanager.internal.Holder
import com.norletor.filemanager.internal.IContentServicesContentProvider
import com.norletor.filemanager.internal.MoveRequest
import com.norletor.filemanager.internal.ProfileDataList
import com.norletor.filemanager.internal.RecmdContentResponse
import com.norletor.filemanager.internal.ResourceCategory
import com.norletor.filemanager.internal.SearchResponse
import com.norletor.filemanager.internal.StringUpdate
import com.norletor.filemanager.internal.UserResourcesInfo
import com.norletor.filemanager.internal.creation.ContentServicesResourceType
import com.norletor.filemanager.internal.creation.ContentServicesUploadResult
import com.norletor.filemanager.internal.creation.IContentServicesResourceProvider
import com.norletor.filemanager.internal.utils.getContentServiceUrl
import com.norletor.filemanager.isHttpUnauthorized
import com.norletor.userserviceclient.Product
import com.norletor.userserviceclient.Utils
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import norletor.com.filemanager.R
import timber.log.Timber

internal class ContentServicesProvider(context: Context) : IContentServicesContentProvider,
        IContentServicesResourceProvider {

    // request line and status only, so auth tokens and payloads stay out of the log
    private val basicLoggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor {
        // Timber prints this only if a tree has been planted in the app.
        Timber.d("ContentServicesProvider $it")
    }.setLevel(HttpLoggingInterceptor.Level.BASIC)

    /**
     * Kept as a builder; build() is called once, when api is created.
     */
    private val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
            .addInterceptor(basicLoggingInterceptor)
            .apply {
                // OkHttp applies these as the longest wait between individual reads or writes, not
                // as a cap on the whole call, so a slow, large upload keeps going while bytes
                // flow. The connect timeout keeps OkHttp's default.
                writeTimeout(10, TimeUnit.MINUTES)
                readTimeout(10, TimeUnit.MINUTES)
            }


    /**
     * Computed once from the app name and sent as the product header on every request.
     */
    internal val productJson: String = Product.create(context.getString(R.string.app_name)).toJson()

    private val contentServiceUrl: String = getContentServiceUrl(context)

    /**
     * This initializer reads contentServiceUrl and httpClient, so it must stay below them, since
     * property initializers run top to bottom. baseUrl throws IllegalArgumentException if the URL
     * has a path that does not end in "/". createAsync routes each call through OkHttp's enqueue,
     * so subscribing does not block the calling thread.
     */
    internal val api: ContentServiceApi = Retrofit.Builder()
            .baseUrl(contentServiceUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(MoshiConverterFactory.create())
            .client(httpClient.build())
            .build()
            .create(ContentServiceApi::class.java)

    override fun content(
            token: Holder<Single<String>>,
            sorting: ContentServicesContentSortType,
            limit: Int,
            nextpageToken: String,): Single<RecmdContentResponse> {

        // Reading token.value inside flatMap delays that read until subscription. Each
        // resubscription by retry reads the holder again, which is how contentWith401Retry swaps
        // in a new token.
        return Single
                .create<Boolean> { it.onSuccess(true) } // use this to call only when subscribe() is called
                .flatMap {
                    // The token's emitted value goes into the Authorization header exactly as
                    // given, with nothing prefixed here.
                    token.value.flatMap { tokenValue ->
                        api.content(
                                tokenValue,
                                Utils.newTraceId(),
                                productJson,
                                sorting.toSortByString(),
                                limit,
                                nextpageToken,
                                "OWNED_BY_ME",
                                RESOURCE_TYPES
                        )
                    }
                }
    }

    override fun contentWithFolder(token: Holder<Single<String>>, sorting: ContentServicesContentSortType, limit: Int, nextpageToken: String, contentResourceCatgory: ResourceCategory, subfolderId: String?): Single<ContentServicesContentResponse> {
        // The category decides the resourceTypes query: FOLDER_ONLY sends just FOLDER,
        // CONTENT_WITHOUT_FOLDER sends the five document types, and CONTENT_WITH_FOLDER sends
        // those five plus FOLDER.
        val resourceTypes = when (contentResourceCatgory) {
            ResourceCategory.FOLDER_ONLY -> FOLDER_ONLY
            ResourceCategory.CONTENT_WITHOUT_FOLDER -> RESOURCE_TYPES
            ResourceCategory.CONTENT_WITH_FOLDER -> RESOURCE_TYPES_WITH_FOLDER
        }
        return Single
                .create<Boolean> { it.onSuccess(true) } // use this to call only when subscribe() is called
                .flatMap {
                    // A null or empty subfolderId lists the root; any other value goes into the
                    // subfolder path.
                    if (subfolderId.isNullOrEmpty()) {
                        token.value.flatMap { tokenValue ->
                            api.contentWithFolder(
                                    tokenValue,
                                    Utils.newTraceId(),
                                    productJson,
                                    resourceTypes,
                                    limit,
                                    sorting.toSortByString(),
                                    nextpageToken
                            )
                        }
                    } else {
                        token.value.flatMap { tokenValue ->
                            api.contentWithSubFolder(
                                    tokenValue,
                                    Utils.newTraceId(),
                                    productJson,
                                    subfolderId,
                                    resourceTypes,
                                    limit,
                                    sorting.toSortByString(),
                                    nextpageToken
                            )
                        }
                    }
                }

    }

    override fun contentWith401Retry(
            token: String,
            sorting: ContentServicesContentSortType,
            limit: Int,
            nextpageToken: String,
            tokenInvalidator: ((expiredToken: String) -> Single<String>)?
    ): Single<RecmdContentResponse> {
        // The holder starts with the caller's token and is replaced only by the retry predicate
        // below.
        val tokenHolder : Holder<Single<String>> = Holder(Single.just(token))
        // retry(1) resubscribes at most once, and only when the predicate returns true.
        return content(tokenHolder, sorting, limit, nextpageToken).retry(1) { throwable ->
            // if tokenInvalidator is not provided, don't retry
            when {
                tokenInvalidator != null && throwable.isHttpUnauthorized() -> {

                    // The new Single is stored here, not subscribed; the resubscribed content()
                    // subscribes it. Trace: the first call fails as unauthorized, the holder gets
                    // tokenInvalidator(token), and the second call uses that result. A second
                    // unauthorized error is passed on, because the one retry is used up. The
                    // original token is the argument even then.
                    tokenHolder.value = tokenInvalidator(token)
                    true
                }
                else -> false
            }
        }
    }
    override fun contentFolderWith401Retry(
        token: String,
        sorting: ContentServicesContentSortType,
        limit: Int,
        nextpageToken: String,
        resourceCatgory: ResourceCategory,
        subfolderId: String?,
        tokenInvalidator: ((expiredToken: String) -> Single<String>)?): Single<ContentServicesContentResponse> {

        val tokenHolder : Holder<Single<String>> = Holder(Single.just(token))
        // Uses the same single-retry pattern as contentWith401Retry, applied to the folder
        // listing.
        return contentWithFolder(tokenHolder, sorting, limit, nextpageToken, resourceCatgory, subfolderId).retry(1) { throwable ->
            // if tokenInvalidator is not provided, don't retry
            when {
                tokenInvalidator != null && throwable.isHttpUnauthorized() -> {

                    tokenHolder.value = tokenInvalidator(token)
                    true
                }
                else -> false
            }
        }
    }

    override fun metadata(token: String, contentId: String): Single<ContentServicesMetadata> {
        // Makes one attempt with the given token; an unauthorized error goes straight to the
        // subscriber.
        return api.metadata(token, Utils.newTraceId(), productJson, contentId)
    }

    override fun search(token: String, title: String): Single<SearchResponse> {
        // Paging and sorting are fixed: at most 100 results, sorted by fileName, from offset 0,
        // over the five non-folder types. Results past the first 100 are never requested by this
        // method.
        return api.search(token, Utils.newTraceId(), productJson, title, 100, "fileName", 0, RESOURCE_TYPES)
    }

    override fun getCloudProvider(): String {
        return contentServiceUrl.replaceFirst("https://", "", true)
                .replace(".com", "", true)
    }

    override fun transactionStatus(token: String, transactionId: String): Call<String> {
        // Returns the Call from ts without running it.
        return api.ts(token, Utils.newTraceId(), productJson, transactionId)
    }

    override fun upload(
            token: String,
            buffer: ByteArray,
            mimeType: String,
            fileName: String,
            resourceType: ContentServicesResourceType?,
            parentFolder: String?): Single<ContentServicesUploadResult> {

        // MediaType.parse returns null for a malformed mimeType, in which case the part is sent
        // without a content type.
        val multiPartFileData: MultipartBody.Part = MultipartBody.Part.createFormData(
                "fileStream",
                fileName,
                RequestBody.create(MediaType.parse(mimeType), buffer)
        )

        // Every upload sends this same ACL JSON.
        val multiPartContent: MultipartBody.Part = MultipartBody.Part.createFormData("contentParam", "{\"acl\":[\"READ\"]}")
        // No parent and no type gives an empty value; type only gives {"resourceType":"<type>"};
        // parent only gives {"parentFolder":"<id>"}; both give both keys. The type is inserted
        // through its toString.
        val multiPartMetadata: MultipartBody.Part = MultipartBody.Part.createFormData("extMetadata",

                if(parentFolder.isNullOrEmpty()) {
                    resourceType?.let {
                        "{\"resourceType\":\"$it\"}"
                    } ?: ""
                } else {
                    resourceType?.let {
                        "{\"resourceType\":\"$it\", \"parentFolder\":\"$parentFolder\"}"
                    } ?: "{\"parentFolder\":\"$parentFolder\"}"
                })


        return api.uploadResource(
                token,
                traceToken = Utils.newTraceId(),
                product = productJson,
                bodyPart = multiPartFileData,
                contentParam = multiPartContent,
                extMetadata = multiPartMetadata
        )
    }

    override fun upload(
            token: String,
            mimeType: String,
            fileName: String,
            file: File,
            resourceType: ContentServicesResourceType?,
            parentFolder: String?): Single<ContentServicesUploadResult> {

        // The file is read when the request body is written, not here, so it must still exist
        // unchanged until the upload is sent.
        val multiPartFileData: MultipartBody.Part = MultipartBody.Part.createFormData(
                "fileStream",
                fileName,
                RequestBody.create(MediaType.parse(mimeType), file)
        )

        val multiPartContent: MultipartBody.Part = MultipartBody.Part.createFormData("contentParam", "{\"acl\":[\"READ\"]}")
        // Follows the same metadata cases as the byte-array upload.
        val multiPartMetadata: MultipartBody.Part = MultipartBody.Part.createFormData("extMetadata",
            if(parentFolder.isNullOrEmpty()) {
                resourceType?.let {
                    "{\"resourceType\":\"$it\"}"
                } ?: ""
            } else {
                resourceType?.let {
                    "{\"resourceType\":\"$it\", \"parentFolder\":\"$parentFolder\"}"
                } ?: "{\"parentFolder\":\"$parentFolder\"}"
            })


        return api.uploadResource(
                token,
                traceToken = Utils.newTraceId(),
                product = productJson,
                bodyPart = multiPartFileData,
                contentParam = multiPartContent,
                extMetadata = multiPartMetadata
        )
    }

    /**
     * The when is exhaustive over the enum: FILE_NAME maps to "fileName" and LAST_ACCESSED to
     * "-lastAccessed". A new constant will not compile until it is mapped here.
     */
    private fun ContentServicesContentSortType.toSortByString(): String {
        return when (this) {

            ContentServicesContentSortType.FILE_NAME -> {
                "fileName"
            }
            ContentServicesContentSortType.LAST_ACCESSED -> {
                "-lastAccessed"
            }
        }
    }

    override fun previewProfile(token: String, contentIds: List<String>): Single<ProfileDataList> {
        // Asks only for the defaultPreviewUrl field of each id.
        return api.profile(token, Utils.newTraceId(), productJson, contentIds, listOf("defaultPreviewUrl"))
    }

    override fun getFoldersData(
        token: String,
        contentIds: List<String>,
        tokenInvalidator: ((expiredToken: String) -> Single<String>)?
    ): Single<FolderDataListResponse> {

        // Only the title field is requested for each id, with the same single retry on an
        // unauthorized error as the listing calls.
        val tokenHolder : Holder<Single<String>> = Holder(Single.just(token))
        // the holder is read on every subscription, so a retry uses the refreshed token
        return Single.defer<String> { tokenHolder.value }
            .flatMap { tokenValue ->
                api.getFoldersData(tokenValue, Utils.newTraceId(), productJson, contentIds, listOf("title"))
            }
            .retry(1) { throwable ->
                // if tokenInvalidator is not provided, don't retry
                when {
                    tokenInvalidator != null && throwable.isHttpUnauthorized() -> {

                        tokenHolder.value = tokenInvalidator(token)
                        true
                    }
                    else -> false
                }
            }

    }

    override fun delete(token: String, contentId: String): Completable {
        return api.delete(token, Utils.newTraceId(), productJson, contentId)
    }

    override fun updateTitle(token: String, contentId: String, newTitle: String): Completable {
        // ExternalUpdates carries only the title change, paired with the operation "SET".
        val title = StringUpdate(newTitle, "SET")
        val externalUpdates = ExternalUpdates(title = title)
        // A new Gson is made on each call, and the body is sent as application/json in the form
        // Gson renders the object.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(externalUpdates))
        return api.updateMetaData(token, Utils.newTraceId(), productJson, contentId, body)
    }

    override fun createFolder(
        token: String,
        parentFolder: String?,
        folderTitle: String?
    ): Single<ContentServicesFolderCreationResponse> {
        // Either value may be null; Gson's default settings leave null fields out of the JSON.
        val folder = Folder(folderTitle, parentFolder)
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(folder))
        return api.createFolder(token, traceToken = Utils.newTraceId(), product = productJson, requestBody = body)
    }

    override fun userResourcesInfo(token: String): Single<UserResourcesInfo> {

        // The reply parses into UserResourcesInfo, whose fields are all optional, so a missing
        // field gives null rather than an error.
        return api.userResourcesInfo(token,
            Utils.newTraceId(),
            productJson
        )
    }

    /**
     * Unlike upload, resourceType is required here, and the raw Response comes back so the caller
     * checks the status itself.
     */
    override fun uploadLPP(
        token: String,
        buffer: ByteArray,
        mimeType: String,
        fileName: String,
        previewCsid: String?,
        resourceType: ContentServicesResourceType,
        parentFolder: String?
    ): Single<Response<ResponseBody>> {

        val multiPartFileData: MultipartBody.Part = MultipartBody.Part.createFormData(
            "fileStream",
            fileName,
            RequestBody.create(MediaType.parse(mimeType), buffer)
        )
        val multiPartContent: MultipartBody.Part = MultipartBody.Part.createFormData("contentParam", "{\"acl\":[\"READ\"]}")
        // resourceType and defaultPreview are always written; a null previewCsid goes as the text
        // "null". parentFolder is added only when it is non-empty.
        val multiPartMetadata: MultipartBody.Part = MultipartBody.Part.createFormData("extMetadata",
            if(parentFolder.isNullOrEmpty()) {
                "{\"resourceType\":\"$resourceType\", \"defaultPreview\":\"$previewCsid\"}"
            } else {
                "{\"resourceType\":\"$resourceType\", \"defaultPreview\":\"$previewCsid\", \"parentFolder\":\"$parentFolder\"}"
            })


        return api.uploadLPP(
            token,
            traceToken = Utils.newTraceId(),
            product = productJson,
            bodyPart = multiPartFileData,
            contentParam = multiPartContent,
            extMetadata = multiPartMetadata
        )
    }

    override fun moveContents(token: String, destParentFolderId: String?, contentsId: List<String>, srcParentFolderId: String?):Completable {
        val request = MoveRequest(destParentFolderId, contentsId, srcParentFolderId)
        // Gson's defaults leave out null folder ids, so only the non-null ones reach the server.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(request))
        return api.moveContents(token, traceToken = Utils.newTraceId(),product = productJson, body)
    }
}

/**
 * This list represents the filter of content types that should
 * be requested from the content service endpoint.
 */
internal val RESOURCE_TYPES = listOf(
    "NOTEBOOK",
    "PDF",
    "AMP_WORKSPACE",
    "LESSONS",
    "POWERPOINT"
)

/**
 * This is RESOURCE_TYPES plus FOLDER, kept as a separate list, so a type added to one must be
 * added to the other by hand.
 */
internal val RESOURCE_TYPES_WITH_FOLDER = listOf(
    "NOTEBOOK",
    "PDF",
    "AMP_WORKSPACE",
    "LESSONS",
    "POWERPOINT",
    "FOLDER"
)

/**
 * Used for ResourceCategory.FOLDER_ONLY, sending resourceTypes=FOLDER alone.
 */
internal val FOLDER_ONLY = listOf(
    "FOLDER",
)

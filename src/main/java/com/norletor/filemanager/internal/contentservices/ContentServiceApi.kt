/*
 * Declares the content service's HTTP endpoints for Retrofit, which turns each annotated method
 * into a request once ContentServicesProvider creates the implementation. Every method takes the
 * same three headers: an authorization token, a trace id and a product value, all supplied by the
 * provider on each call. The return type decides how a result arrives: Single for one parsed body,
 * Completable when only success matters, Response<ResponseBody> for the raw reply, and Call for a
 * request the caller runs itself. Under the RxJava adapter, a non-2xx status becomes an error for
 * Single<T> and Completable.
 */
package com.norletor.filemanager.internal.contentservices

import com.norletor.filemanager.internal.ContentServicesContentResponse
import com.norletor.filemanager.internal.ContentServicesFolderCreationResponse
import com.norletor.filemanager.internal.ContentServicesMetadata
import com.norletor.filemanager.internal.FolderDataListResponse
import com.norletor.filemanager.internal.ProfileDataList
import com.norletor.filemanager.internal.RecmdContentResponse
import com.norletor.filemanager.internal.SearchResponse
import com.norletor.filemanager.internal.UserResourcesInfo
import com.norletor.filemanager.internal.creation.ContentServicesUploadResult

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface to ContentServices
 */
internal interface ContentServiceApi {

    /**
     * A List query value is repeated once per element, e.g.
     * contentIds=a&contentIds=b&fields=defaultPreviewUrl. getFoldersData uses the same path but
     * parses the reply into FolderDataListResponse.
     */
    @GET("/v2/resources/profile")
    fun profile(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Query(CS_QUERY_CONTENT_IDS) contentIds: List<String>,
        @Query(CS_QUERY_FIELDS) fields: List<String>
    ): Single<ProfileDataList>

    /**
     * The raw Response is returned, so an error status arrives as a value rather than an error
     * signal, and the caller must check isSuccessful. The body is left unparsed.
     */
    @Multipart
    @Headers("Accept:*/*")
    @POST("/v2/resources/lpp")
    fun uploadLPP(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Part bodyPart: MultipartBody.Part,
        @Part contentParam: MultipartBody.Part,
        @Part extMetadata: MultipartBody.Part
    ): Single<Response<ResponseBody>>

    /**
     * Takes the same three parts as uploadLPP, but posts to the general resources path and parses
     * the body into ContentServicesUploadResult.
     */
    @Multipart
    @Headers("Accept:*/*")
    @POST("/v2/resources")
    fun uploadResource(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Part bodyPart: MultipartBody.Part,
        @Part contentParam: MultipartBody.Part,
        @Part extMetadata: MultipartBody.Part
    ): Single<ContentServicesUploadResult>

    /**
     * The body is a prebuilt RequestBody, so the converter factory leaves it alone and the body's
     * own media type becomes the Content-Type.
     */
    @Headers("Accept:*/*")
    @POST("/v2/resources/folder")
    fun createFolder(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Body requestBody: RequestBody
    ): Single<ContentServicesFolderCreationResponse>

    /**
     * Non-null String queries are always sent, so an empty nextPageToken still appears as
     * nextPageToken=.
     */
    @GET("/recommendations/content")
    fun content(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Query(CS_QUERY_SORT_BY) sortBy: String,
        @Query(CS_QUERY_LIMIT) limit: Int,
        @Query(CS_QUERY_NEXT_PAGE_TOKEN) nextPageToken: String,
        @Query(CS_QUERY_TYPE) queryType: String,
        @Query(CS_QUERY_RESOURCE_TYPE) resourceTypes: List<String>
    ): Single<RecmdContentResponse>

    /**
     * The parameter order differs from content(), and the provider passes these arguments by
     * position, so any reordering here must be matched there.
     */
    @GET("/v2/resources/folder/list")
    fun contentWithFolder(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Query(CS_QUERY_RESOURCE_TYPE) resourceTypes: List<String>,
        @Query(CS_QUERY_LIMIT) limit: Int,
        @Query(CS_QUERY_SORT_BY) sortBy: String,
        @Query(CS_QUERY_NEXT_PAGE_TOKEN) nextPageToken: String,
    ): Single<ContentServicesContentResponse>

    /**
     * subFolderId replaces {id}. Retrofit percent-encodes it, so a slash inside an id becomes %2F
     * rather than a new path segment.
     */
    @GET("/v2/resources/folder/list/{id}")
    fun contentWithSubFolder(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Path(CS_PATH_ID) subFolderId: String,
        @Query(CS_QUERY_RESOURCE_TYPE) resourceTypes: List<String>,
        @Query(CS_QUERY_LIMIT) limit: Int,
        @Query(CS_QUERY_SORT_BY) sortBy: String,
        @Query(CS_QUERY_NEXT_PAGE_TOKEN) nextPageToken: String,
    ): Single<ContentServicesContentResponse>


    @GET("/v2/resources/{id}/metadata")
    fun metadata(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Path(CS_PATH_ID) contentId: String
    ): Single<ContentServicesMetadata>

    /**
     * Uses the same endpoint as ts(), but wraps it in a Single that sends the request when
     * subscribed.
     */
    @GET("/v2/transactions/{id}/status")
    fun transactionStatus(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Path(CS_PATH_ID) transactionId: String,
    ): Single<String>

    /**
     * Returns a plain Call, which sends nothing until the caller runs execute() or enqueue(), and
     * which the caller can cancel.
     */
    @GET("/v2/transactions/{id}/status")
    fun ts(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Path(CS_PATH_ID) transactionId: String
    ): Call<String>

    /**
     * This path has no leading slash, so Retrofit resolves it under the base URL's path; paths
     * that start with "/" replace that path. With a base path of api/, this becomes
     * api/v2/search/content/me, whereas /v2/resources lands at the host root.
     */
    @GET("v2/search/content/me")
    fun search(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Query(CS_QUERY_TITLE) title: String,
        @Query(CS_QUERY_LIMIT) limit: Int,
        @Query(CS_QUERY_SORT_BY) sortBy: String,
        @Query(CS_QUERY_OFFSET) offset: Int,
        @Query(CS_QUERY_RESOURCE_TYPE) types: List<String>,
    ): Single<SearchResponse>

    /**
     * Same path and parameters as profile, but the reply is parsed into FolderDataListResponse
     * instead.
     */
    @GET("/v2/resources/profile")
    fun getFoldersData(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Query(CS_QUERY_CONTENT_IDS) contentIds: List<String>,
        @Query(CS_QUERY_FIELDS) fields: List<String>,
    ): Single<FolderDataListResponse>


    /**
     * Also relative, so it resolves under the base URL's path, like search.
     */
    @GET("v2/resources/me")
    fun userResourcesInfo(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
    ): Single<UserResourcesInfo>


    /**
     * Completable discards any body; only the status decides success.
     */
    @DELETE("/v2/resources/{id}")
    fun delete(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Path(CS_PATH_ID) contentId: String,
    ): Completable

    @PUT("/v2/resources/move")
    fun moveContents(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Body moveRequest: RequestBody,
    ): Completable

    /**
     * Metadata updates are sent as a prebuilt body, so the caller alone sets their JSON shape.
     */
    @PUT("/v2/resources/{id}/metadata")
    fun updateMetaData(
        @Header(CS_HEADER_AUTHORIZATION) token: String,
        @Header(CS_HEADER_TRACE_TOKEN) traceToken: String,
        @Header(CS_HEADER_PRODUCT) product: String,
        @Path(CS_PATH_ID) contentId: String,
        @Body updates: RequestBody
    ): Completable

    /**
     * These are compile-time constants, so the annotations above can use them. They are private,
     * so only this interface refers to them.
     */
    companion object {

        // Request Headers
        private const val CS_HEADER_AUTHORIZATION = "Authorization"

        /**
         * The provider fills this header with a new Utils.newTraceId() value on every call.
         */
        private const val CS_HEADER_TRACE_TOKEN = "X-Smart-TraceToken"


        /**
         * Carries the product JSON string that the provider builds from the app name.
         */
        private const val CS_HEADER_PRODUCT = "x-smart-product"

        // Request Query Parameters
        private const val CS_QUERY_TYPE = "queryType"
        private const val CS_QUERY_LIMIT = "limit"
        private const val CS_QUERY_SORT_BY = "sortBy"
        private const val CS_QUERY_NEXT_PAGE_TOKEN = "nextPageToken"
        private const val CS_QUERY_RESOURCE_TYPE = "resourceTypes"
        private const val CS_QUERY_CONTENT_IDS = "contentIds"
        private const val CS_QUERY_FIELDS = "fields"

        private const val CS_QUERY_TITLE = "title"

        private const val CS_QUERY_OFFSET = "offset"


        private const val CS_PATH_ID = "id"
    }
}

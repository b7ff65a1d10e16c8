/*
 * Every call takes an auth token and returns an RxJava Single, which delivers exactly one result
 * or one error. The two upload overloads differ only in where the bytes come from, an in-memory
 * array or a File, and both parse the reply into ContentServicesUploadResult. uploadLPP instead
 * hands back the raw Retrofit Response, so its caller reads the status and the body itself.
 */
package com.norletor.filemanager.internal.creation

import io.reactivex.Single
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Uploads new resources to content services, from bytes, from a file, or as an lpp with a preview.
 */
internal interface IContentServicesResourceProvider {
    fun upload(
        token: String,
        buffer: ByteArray,
        mimeType: String,
        fileName: String,
        resourceType: ContentServicesResourceType?,
        parentFolder: String?
    ): Single<ContentServicesUploadResult>

    fun upload(
        token: String,
        mimeType: String,
        fileName: String,
        file: File,
        resourceType: ContentServicesResourceType?,
        parentFolder: String?
    ): Single<ContentServicesUploadResult>

    /**
     * Here resourceType must not be null, unlike in both upload overloads.
     */
    fun uploadLPP(
        token: String,
        buffer: ByteArray,
        mimeType: String,
        fileName: String,
        previewCsid: String?,
        resourceType: ContentServicesResourceType,
        parentFolder: String?
    ): Single<Response<ResponseBody>>
}

/*
 * Contract for a remote content service keyed by a token string. Reads return an RxJava Single,
 * mutations return a Completable, and transactionStatus returns a Retrofit Call. Paged listings
 * take a limit and a nextPageToken. Plain token variants take an optional tokenInvalidator,
 * defaulting to null, that maps a token to a Single of another token.
 */
package com.norletor.filemanager.internal

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call

internal interface IContentServicesContentProvider {
    fun getCloudProvider(): String

    /**
     * The token comes as a Holder of a Single, so the holder's value can be swapped.
     */
    fun content(
            token: Holder<Single<String>>, sorting: ContentServicesContentSortType,
            limit: Int, nextPageToken: String
    ):
            Single<RecmdContentResponse>

    fun contentWith401Retry(
            token: String, sorting: ContentServicesContentSortType,
            limit: Int, nextPageToken: String,
            tokenInvalidator: ((String) -> Single<String>)? = null
    ):
            Single<RecmdContentResponse>

    /**
     * Like content, but scoped to a ResourceCategory and an optional subfolder id, where null is
     * allowed.
     */
    fun contentWithFolder(
            token: Holder<Single<String>>, sorting: ContentServicesContentSortType,
            limit: Int, nextPageToken: String,
            resourceCategory: ResourceCategory, subFolderId: String?
    ):
            Single<ContentServicesContentResponse>

    fun contentFolderWith401Retry(
            token: String, sorting: ContentServicesContentSortType,
            limit: Int, nextPageToken: String, resourceCategory: ResourceCategory,
            subFolderId: String?, tokenInvalidator: ((String) -> Single<String>)? = null
    ):
            Single<ContentServicesContentResponse>

    fun userResourcesInfo(token: String):
            Single<UserResourcesInfo>

    fun search(token: String, title: String): Single<SearchResponse>

    fun metadata(token: String, contentId: String): Single<ContentServicesMetadata>

    fun transactionStatus(token: String, transactionId: String): Call<String>

    fun updateTitle(token: String, contentId: String, newTitle: String): Completable
    fun delete(token: String, contentId: String): Completable

    fun createFolder(
            token: String, parentFolder: String?, folderTitle: String?

    ):
            Single<ContentServicesFolderCreationResponse>

    fun getFoldersData(
            token: String,
            contentIds: List<String>,
            tokenInvalidator: ((String) -> Single<String>)? = null
    ): Single<FolderDataListResponse>

    fun previewProfile(token: String, contentIds: List<String>): Single<ProfileDataList>


    /**
     * Source and destination folder ids are nullable, while the contents list is required.
     */
    fun moveContents(
        token: String,
        destParentFolderId: String?,
        contentsIds: List<String>,
        srcParentFolderId: String?,
    ): Completable
}

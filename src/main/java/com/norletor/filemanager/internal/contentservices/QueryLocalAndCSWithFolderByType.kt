/*
 * Fetches paged remote content-services results, merges them with local files and remote
 * subfolders, and returns them as sorted group events. Each query zips three Singles: local files
 * (first page only), a one-time folder listing, and one page of non-folder content at the stored
 * page token. Paging state changes only after the zipped result succeeds. The merged list is then
 * reduced to Create events of the requested types and passed to a stateful sorter. Calling reset()
 * clears paging state and the sorter before paging again from the start.
 */
package com.norletor.filemanager.internal.contentservices

import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileSorting
import com.norletor.filemanager.FileType
import com.norletor.filemanager.IRemoteQuery
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.ContentServicesContentSortType
import com.norletor.filemanager.internal.IContentServicesContentProvider
import com.norletor.filemanager.internal.IFileProvider
import com.norletor.filemanager.internal.ILocalizedStringProvider
import com.norletor.filemanager.internal.ISchedulerProvider
import com.norletor.filemanager.internal.ISorter
import com.norletor.filemanager.internal.ISorterFactory
import com.norletor.filemanager.internal.ResourceCategory

import io.reactivex.Single

import java.util.EnumSet

internal class QueryLocalAndCSWithFolderByType(
    private val limit: Int,
    private val sorting: FileSorting,
    private val filter: EnumSet<FileType>,
    private val sorterFactory: ISorterFactory,
    private val contentServicesProvider: IContentServicesContentProvider,
    private val localizedStringProvider: ILocalizedStringProvider,
    private val scheduler: ISchedulerProvider,
    private val fileProvider: IFileProvider,
    private val path: String,
    private val subFolderId: String?
) : IRemoteQuery {

    /**
     * True once folders have been delivered or their request failed, so later pages carry no
     * folder entries.
     */
    private var alreadyGetFolder: Boolean = false
    override var finished: Boolean = false
        private set

    /**
     * Stays empty until a page returns a token; while empty, local files are listed and the first
     * content page is requested.
     */
    private var nextPageToken: String = ""

    /**
     * Accumulates across pages through update(), so it is rebuilt on reset.
     */
    private var sorter: ISorter = sorterFactory.createSorter(sorting)

    override fun query(
        token: String,
        tokenInvalidator: ((String) -> Single<String>)?
    ): Single<List<SortedGroupEvent>> {

        // After the last page, further calls make no provider requests.
        if (finished) {
            return Single.fromCallable { emptyList() }
        }

        val firstQueryObservable = if (nextPageToken == "") {
            Single.fromCallable { fileProvider.listWithoutDirectories(path) }
        } else {
            Single.fromCallable { emptyList<FileEvent>() }
        }

        // Folders are requested once, with at most MAXIMUM_NUMBER items and no page token, so only
        // their first page is ever shown.
        val folderQueryObservable = if (alreadyGetFolder) {
            Single.fromCallable { emptyList<FileEvent>() }
        } else {
            // Set once the whole page succeeds or the folder request fails, so a failed folder
            // request is not sent again before reset.
            contentServicesProvider.contentFolderWith401Retry(
                token,
                sorting.toContentSortType(),
                MAXIMUM_NUMBER,
                "",
                ResourceCategory.FOLDER_ONLY,
                subFolderId,
                tokenInvalidator
            )
                .map { queryFolderResponseToFileEvents(it, localizedStringProvider) }
                .doOnError { alreadyGetFolder = true }
        }

        // Held in a local and committed only after the whole zip succeeds, so a failed local or
        // folder query does not skip a content page.
        var pageToken: String? = null
        val querySingle = contentServicesProvider.contentFolderWith401Retry(
            token,
            sorting.toContentSortType(),
            limit,
            nextPageToken,
            ResourceCategory.CONTENT_WITHOUT_FOLDER,
            subFolderId,
            tokenInvalidator
        ).
        doOnSuccess {
                // Kept until the whole page succeeds.
                pageToken = it.nextPageToken
            }.
            map {
                queryFolderResponseToFileEvents(
                    it,
                    localizedStringProvider
                )
            }

        // Concatenation order is local, then folders, then content; if any source fails, the whole
        // query fails.
        return Single.zip(
            firstQueryObservable,
            folderQueryObservable,
            querySingle
        ) { localEvent, folderEvent, events -> localEvent + folderEvent + events }
            .doOnSuccess {
                alreadyGetFolder = true
                val receivedToken = pageToken
                // A null token marks the last page: if page two returns none, finished becomes
                // true and the next query returns an empty list.
                if (receivedToken == null) {
                    finished = true
                } else {
                    nextPageToken = receivedToken
                }
            }
            .observeOn(scheduler.io)
            .flatMap {
                Single.fromCallable {
                    // Runs on the io scheduler. A local file is dropped when a remote entry has
                    // the same display name, so local "a.pdf" plus remote "a.pdf" keeps only the
                    // remote one.
                    it.asSequence()
                        .filterIsInstance<FileEvent.Create>()
                        .filter { filter.contains(it.descriptor.type) }.
                        toMutableList().
                        apply {
                        // Drop local files that also exist remotely under the same name
                        removeIf { event ->
                                event.descriptor.identifier is FileIdentifier.Local &&
                                        any { other ->
                                            other.descriptor.identifier is FileIdentifier.Remote &&
                                                    other.descriptor.displayName == event.descriptor.displayName
                                        }
                            }
                    }
                }
            }
            .map { sorter.update(it)
            }
    }

    /**
     * Clearing the token here makes the next query list local files again.
     */
    override fun reset() {
        alreadyGetFolder = false
        finished = false
        nextPageToken = ""
        sorter = sorterFactory.createSorter(sorting)
    }

    /**
     * Time- and type-based orderings request LAST_ACCESSED from the service; every other sorting
     * requests FILE_NAME.
     */
    private fun FileSorting.toContentSortType(): ContentServicesContentSortType =
            when (this) {
                FileSorting.LAST_MODIFIED,
                FileSorting.LAST_MODIFIED_GROUPED,
                FileSorting.TYPE,
                FileSorting.TYPE_GROUPED -> ContentServicesContentSortType.LAST_ACCESSED
                else ->
                    ContentServicesContentSortType.FILE_NAME
            }
}

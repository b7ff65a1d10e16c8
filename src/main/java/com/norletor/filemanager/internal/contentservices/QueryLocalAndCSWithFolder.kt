/*
 * Merges local files found under path with one remote folder's paged content into a single sorted
 * stream. Each query call fetches one remote page for subFolderId, using the stored page token and
 * the CONTENT_WITH_FOLDER category. On the first page it also lists local files that are not
 * directories. The merged list keeps only Create events whose type is in filter, drops local
 * entries shadowed by a remote one, and goes to the sorter. The sorter, finished and nextPageToken
 * are shared across calls; reset returns to the first page.
 */
package com.norletor.filemanager.internal.contentservices

import com.norletor.filemanager.IRemoteQuery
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

internal class QueryLocalAndCSWithFolder(
        private val limit: Int,
        private val sorting: com.norletor.filemanager.FileSorting,
        private val filter: EnumSet<com.norletor.filemanager.FileType>,
        private val sorterFactory: ISorterFactory,
        private val contentServicesProvider: IContentServicesContentProvider,
        private val localizedStringProvider: ILocalizedStringProvider,
        private val scheduler: ISchedulerProvider,
        private val fileProvider: IFileProvider,
        private val path: String,
        private val subFolderId: String?
) : IRemoteQuery {

    /**
     * Becomes true when a remote page comes back without a next page token.
     */
    override var finished = false
        private set
    /**
     * Empty means the next call fetches the first page, and local files are listed with it.
     */
    private var nextPageToken: String = ""
    private var sorter: ISorter = sorterFactory.createSorter(sorting)

    override fun query(token: String, tokenInvalidator: ((String) -> Single<String>)?): Single<List<com.norletor.filemanager.SortedGroupEvent>> {

        // Once finished, neither local nor remote content is read again.
        if (finished) {
            return Single.fromCallable { emptyList<com.norletor.filemanager.SortedGroupEvent>() }
        }

        // Local files are only listed for the first page
        val localFiles =
            if (nextPageToken == "") Single.fromCallable { fileProvider.listWithoutDirectories(path) } else Single.fromCallable { emptyList<com.norletor.filemanager.FileEvent>() }

        // The token check for localFiles happens when query is called, before doOnSuccess here
        // moves nextPageToken forward. So local files appear only in the first call after
        // construction or reset.
        val remoteFiles = contentServicesProvider.contentFolderWith401Retry(
                token, sorting.toContentSortType(), limit, nextPageToken, ResourceCategory.CONTENT_WITH_FOLDER, subFolderId, tokenInvalidator
        )
                .doOnSuccess { if (it.nextPageToken == null) finished = true else nextPageToken = it.nextPageToken }
                .map { queryFolderResponseToFileEvents(it, localizedStringProvider) }

        // zip waits for both sources and puts local events ahead of remote ones. The filtering and
        // sorting below run on scheduler.io.
        return Single.zip(localFiles, remoteFiles, { local, remote -> local + remote })
                .observeOn(scheduler.io)
                .flatMap {
                    Single.fromCallable {
                        // filterIsInstance drops every event from fileProvider that is not a
                        // Create. removeIf deletes only Local entries, and only those whose
                        // display name equals that of a Remote entry in the same list. For
                        // example, a local and a remote file both named Report leave just the
                        // remote one. Names are compared only within this call's combined list.
                        it.asSequence()
                                .filterIsInstance<com.norletor.filemanager.FileEvent.Create>()
                                .filter { filter.contains(it.descriptor.type) }
                                .toMutableList().apply {
                                    // Drop local files that have a remote file with the same display name
                                    removeIf { local ->
                                        local.descriptor.identifier is com.norletor.filemanager.FileIdentifier.Local
                                                && any { remote -> remote.descriptor.identifier is com.norletor.filemanager.FileIdentifier.Remote && remote.descriptor.displayName == local.descriptor.displayName }
                                    }
                                }
                    }
                }.map { sorter.update(it) }
    }

    /**
     * Clears paging and replaces the sorter, so the next query lists local files again.
     */
    override fun reset() {
        finished = false
        nextPageToken = ""
        sorter = sorterFactory.createSorter(sorting)
    }

    /**
     * LAST_MODIFIED and LAST_MODIFIED_GROUPED request LAST_ACCESSED order; any other sorting
     * requests FILE_NAME.
     */
    private fun com.norletor.filemanager.FileSorting.toContentSortType(): ContentServicesContentSortType =
            when (this) {
                com.norletor.filemanager.FileSorting.LAST_MODIFIED, com.norletor.filemanager.FileSorting.LAST_MODIFIED_GROUPED -> ContentServicesContentSortType.LAST_ACCESSED
                else -> ContentServicesContentSortType.FILE_NAME
            }
}

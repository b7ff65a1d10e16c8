/*
 * Fetches at most `limit` remote folders from the content service in a single request and turns
 * the response into file events. It keeps only Create events whose type is in `filter`, then
 * removes local entries that share a display name with a remote one. The remaining list goes to
 * `sorter.update`, and the sorted groups it returns are emitted. After the first successful fetch,
 * `finished` makes later calls return an empty list until `reset()` clears the flag and builds a
 * new sorter.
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
import com.norletor.filemanager.internal.ILocalizedStringProvider
import com.norletor.filemanager.internal.ISchedulerProvider
import com.norletor.filemanager.internal.ISorterFactory
import com.norletor.filemanager.internal.ResourceCategory
import io.reactivex.Single
import java.util.EnumSet

internal class QueryRemoteFolders(
        private val limit: Int,
        private val sorting: FileSorting,
        private val filter: EnumSet<FileType>,
        private val sorterFactory: ISorterFactory,
        private val contentServicesProvider: IContentServicesContentProvider,
        private val localizedStringProvider: ILocalizedStringProvider,
        private val scheduler: ISchedulerProvider,
        private val subFolderId: String?
) : IRemoteQuery {
    /**
     * Built from `sorting` both here and in `reset()`, so after a reset every `update` call goes
     * to a fresh instance.
     */
    private var sorter = sorterFactory.createSorter(sorting)
    override var finished = false
        private set

    /**
     * When finished, this returns an empty list without contacting the provider.
     */
    override fun query(token: String, tokenInvalidator: ((String) -> Single<String>)?): Single<List<SortedGroupEvent>> {
        if (finished) {
            return Single.fromCallable {
                emptyList<SortedGroupEvent>() }
        } else {
            // The service sort order comes from `sorting`, and `finished` is set only on success,
            // so a failed request leaves the query able to run again.
            return contentServicesProvider.contentFolderWith401Retry(token, sorting.toContentSortType(), limit, "",
                    ResourceCategory.FOLDER_ONLY, subFolderId, tokenInvalidator)
                    .doOnSuccess { finished = true }
                    .map { contentFolderResponse -> queryFolderResponseToFileEvents(contentFolderResponse, localizedStringProvider) }
                    .observeOn(scheduler.io)
                    .flatMap { events ->
                        Single.fromCallable {
                            return@fromCallable events.filter { it is FileEvent.Create && filter.contains(it.descriptor.type) }
                                    .map { it as FileEvent.Create }
                                    .toMutableList().apply outer@{
                                        // Drop local folders that also exist remotely under the same name
                                        removeIf inner@{
                                            val containsRemote = this@outer.any { create -> create.descriptor.identifier is FileIdentifier.Remote &&
                                                    it.descriptor.displayName == create.descriptor.displayName }
                                            val fileIdentifier = it.descriptor.identifier
                                            return@inner fileIdentifier is FileIdentifier.Local && containsRemote
                                        }
                                    }
                        }
                    }
                    .map { sorter.update(it) }
        }
    }

    /**
     * A caller must invoke this before a finished query can fetch again.
     */
    override fun reset() {
        sorter = sorterFactory.createSorter(sorting)
        finished = false
    }

    /**
     * Both last-modified sortings map to LAST_ACCESSED, and every other sorting maps to FILE_NAME.
     */
    private fun FileSorting.toContentSortType() = when(this) {
        FileSorting.LAST_MODIFIED, FileSorting.LAST_MODIFIED_GROUPED -> ContentServicesContentSortType.LAST_ACCESSED
        else -> ContentServicesContentSortType.FILE_NAME
    }
}

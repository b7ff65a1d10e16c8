/*
 * Pages through a combined listing of local files and remote content-services files, then filters,
 * de-duplicates and sorts each page. The first query walks the local path and fetches the first
 * remote page together; later queries fetch only further remote pages using the stored page token.
 * Each remote response either stores its next-page token or marks the query finished. The reset
 * method clears both and builds a fresh sorter, so it must be called before paging from the start
 * again.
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
import io.reactivex.Single
import java.util.EnumSet

internal class QueryLocalAndContentServices(
    private val limit: Int,
    private val sorting: FileSorting,
    val filter: EnumSet<FileType>,
    private val sorterFactory: ISorterFactory,
    private val contentServicesProvider: IContentServicesContentProvider,
    private val localizedStringProvider: ILocalizedStringProvider,
    private val scheduler: ISchedulerProvider,
    private val fileProvider: IFileProvider,
    private val path: String
) : IRemoteQuery {
    override var finished = false
        private set

    /**
     * An empty token means no remote page has been fetched yet, which is also what triggers the
     * local walk.
     */
    private var nextPageToken = ""
    private var sorter: ISorter = sorterFactory.createSorter(sorting)

    override fun query(
        token: String,
        tokenInvalidator: ((String) -> Single<String>)?
    ): Single<List<SortedGroupEvent>> {
        // Once the last remote page has arrived, further calls return an empty list without
        // contacting the provider.
        if (finished) {
            return Single.fromCallable { listOf<SortedGroupEvent>() }
        }

        val localFiles = if (nextPageToken == "") {
            Single.fromCallable { fileProvider.walk(path) }
        } else {
            // If there is a nextPageToken we're not on the first page anymore, so we don't return Local files, but ContentServices files
            Single.fromCallable { listOf<FileEvent>() }
        }

        return localFiles
            .zipWith(
                contentServicesProvider.contentWith401Retry(
                    token,
                    sorting.toContentSortType(),
                    limit,
                    nextPageToken,
                    tokenInvalidator
                ).doOnSuccess {
                    // A null token marks the last remote page, so the current nextPageToken is
                    // left as it was.
                    if (it.nextPageToken == null) {
                        finished = true
                    } else {
                        nextPageToken = it.nextPageToken
                    }
                }.map {
                    contentResponseToFileEvents(it, localizedStringProvider)
                }
            ) { a, b -> a + b }
            .observeOn(scheduler.io)
            .flatMap { files ->
                Single.fromCallable {
                    // Only Create events whose type is in filter survive; any other event kind is
                    // dropped here.
                    val toRemove = files.asSequence().filterIsInstance<FileEvent.Create>()
                        .filter { filter.contains(it.descriptor.type) }
                        .toMutableList()

                    // A local file is dropped when a remote file with the same display name is in
                    // this page, e.g. local and remote "a.txt" keep only the remote one; this only
                    // matters on the first page, the only page with local files.
                    toRemove.removeIf { localFile ->
                        localFile.descriptor.identifier is FileIdentifier.Local &&
                                toRemove.any { serviceFile ->
                                    serviceFile.descriptor.identifier is FileIdentifier.Remote &&
                                            serviceFile.descriptor.displayName == localFile.descriptor.displayName
                                }
                    }

                    toRemove
                }
            }
            .map {
                // The sorter lives across pages until reset, so each page is fed into the same
                // instance.
                sorter.update(it)
            }
    }

    override fun reset() {
        finished = false
        nextPageToken = ""
        sorter = sorterFactory.createSorter(sorting)
    }

    private fun FileSorting.toContentSortType(): ContentServicesContentSortType {
        return when (this) {
            // Both last-modified variants map to LAST_ACCESSED for the remote request; every other
            // sorting maps to FILE_NAME.
            FileSorting.LAST_MODIFIED, FileSorting.LAST_MODIFIED_GROUPED -> ContentServicesContentSortType.LAST_ACCESSED
            else -> ContentServicesContentSortType.FILE_NAME
        }
    }
}

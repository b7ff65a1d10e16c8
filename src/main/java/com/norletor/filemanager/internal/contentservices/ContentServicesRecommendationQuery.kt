/*
 * Loads remote content one page at a time and turns each page into sorted group events. Each query
 * call sends the stored page token through contentWith401Retry and updates the paging state from
 * the response. It converts the response to file events, keeps only types in filter, and hands
 * them to the sorter. The sorter, finished and nextPageToken carry state between calls, so calls
 * must run one after another; reset starts again from the first page.
 */
package com.norletor.filemanager.internal.contentservices

import com.norletor.filemanager.FileSorting
import com.norletor.filemanager.IRemoteQuery
import com.norletor.filemanager.internal.ContentServicesContentSortType
import com.norletor.filemanager.internal.IContentServicesContentProvider
import com.norletor.filemanager.internal.ILocalizedStringProvider
import com.norletor.filemanager.internal.ISchedulerProvider
import com.norletor.filemanager.internal.ISorter
import com.norletor.filemanager.internal.ISorterFactory
import io.reactivex.Single
import java.util.EnumSet

internal class ContentServicesRecommendationQuery(
        private val limit: Int,
        private val sorting: com.norletor.filemanager.FileSorting,
        private val filter: EnumSet<com.norletor.filemanager.FileType>,
        private val sorterFactory: ISorterFactory,
        private val contentServicesProvider: IContentServicesContentProvider,
        private val localizedStringProvider: ILocalizedStringProvider,
        private val scheduler: ISchedulerProvider
) : IRemoteQuery {

    /**
     * Set once a response has no next page token; cleared only by reset.
     */
    override var finished = false
        private set
    /**
     * Empty means no page has been fetched yet.
     */
    private var nextPageToken: String = ""
    /**
     * Created from sorting, and re-created by reset so that earlier pages are dropped.
     */
    private var sorter: ISorter = sorterFactory.createSorter(sorting)

    override fun query(token: String, tokenInvalidator: ((String) -> Single<String>)?): Single<List<com.norletor.filemanager.SortedGroupEvent>> =
            if (finished) {
                // Once finished, no request is made and an empty list is emitted.
                Single.fromCallable { emptyList() }
            } else contentServicesProvider.contentWith401Retry(
                    token, sorting.toContentSortType(), limit, nextPageToken, tokenInvalidator
            )
                    .observeOn(scheduler.io)
                    .doOnSuccess { if (it.nextPageToken == null) finished = true else nextPageToken = it.nextPageToken }
                    .map { contentResponseToFileEvents(it, localizedStringProvider) }
                    .map { fileEvents -> fileEvents.filter { filter.contains(it.descriptor.type) } }
                    .map { sorter.update(it) }

    override fun reset() {
        finished = false
        nextPageToken = ""
        sorter = sorterFactory.createSorter(sorting)
    }

    /**
     * LAST_MODIFIED and LAST_MODIFIED_GROUPED map to LAST_ACCESSED; every other sorting maps to
     * FILE_NAME.
     */
    private fun FileSorting.toContentSortType(): ContentServicesContentSortType =
            when (this) {
                com.norletor.filemanager.FileSorting.LAST_MODIFIED, com.norletor.filemanager.FileSorting.LAST_MODIFIED_GROUPED -> ContentServicesContentSortType.LAST_ACCESSED
                else -> ContentServicesContentSortType.FILE_NAME
            }
}

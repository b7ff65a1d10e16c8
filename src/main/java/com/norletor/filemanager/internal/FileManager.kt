/*
 * Implements the file manager over three collaborators: a local file provider, a remote content
 * service and a notebook creator, with file moves handed to a move manager. Local listings, walks
 * and monitors yield FileEvent batches, which are filtered by FileType and passed through an
 * ISorter from the factory to produce SortedGroupEvent groups. Remote calls mostly delegate to the
 * content service provider, or return IRemoteQuery objects that do their own work later. Each
 * query creates its own sorter, so calls share no mutable state. Status checks use blocking
 * Retrofit calls, and their string bodies are mapped to FileStatus values.
 */
package com.norletor.filemanager.internal

import com.norletor.filemanager.CreateRemoteFileDescriptor
import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileSorting
import com.norletor.filemanager.FileStatus
import com.norletor.filemanager.FileType
import com.norletor.filemanager.FilesEvent
import com.norletor.filemanager.FilesMoveResult
import com.norletor.filemanager.IFileManager
import com.norletor.filemanager.IRemoteQuery
import com.norletor.filemanager.NotebookType
import com.norletor.filemanager.SlsFilesCount
import com.norletor.filemanager.SortedGroupEvent
import com.norletor.filemanager.internal.contentservices.QueryLocalAndCSWithFolder
import com.norletor.filemanager.internal.contentservices.QueryLocalAndCSWithFolderByType
import com.norletor.filemanager.internal.contentservices.QueryLocalAndContentServices
import com.norletor.filemanager.internal.contentservices.QueryRemoteFolders
import com.norletor.filemanager.internal.contentservices.contentResponseToFileEvents
import com.norletor.filemanager.internal.filemoving.MoveFilesManager
import com.norletor.filemanager.internal.filesystem.FileMoveProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import timber.log.Timber
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.EnumSet
import java.util.Locale

/**
 * FileManager is the default implementation of IFileManager.
 */
internal class FileManager(
    private val sorterFactory: ISorterFactory,
    private val localizedStringProvider: ILocalizedStringProvider,
    private val fileProvider: IFileProvider,
    private val contentServicesProvider: IContentServicesContentProvider,
    private val notebookCreator: INotebookFileCreator,
    private val scheduler: ISchedulerProvider,
    private val moveFilesManager: MoveFilesManager
) : IFileManager {

    /**
     * Runs a blocking local listing closure on the io scheduler. It keeps only Create events whose
     * type is in the filter and sorts the survivors in a single sorter.update call, so Delete
     * events never reach the sorter here.
     */
    private class LocalFileQueryRunner(
        private val fileQuery: () -> Iterable<FileEvent>,
        private val sorter: ISorter,
        private val filter: EnumSet<FileType>,
        private val scheduler: ISchedulerProvider
    ) {
        fun query(): Single<List<SortedGroupEvent>> {
            // fromCallable defers the closure until subscription, and an exception it throws
            // becomes the Single's error.
            return Single.fromCallable { fileQuery() }
                .subscribeOn(scheduler.io)
                .observeOn(scheduler.io)
                .map { events -> events.filter { it is FileEvent.Create && filter.contains((it as FileEvent.Create).descriptor.type) } }
                .map { sorter.update(it) }
        }
    }

    /**
     * Emits sorted groups for an initial listing followed by live changes. One sorter is created
     * per call and fed every batch in arrival order, so the initial listing and later changes go
     * through the same instance. Note that fileProvider.list(path) is evaluated immediately on the
     * calling thread as the argument to startWith, not at subscription.
     */
    override fun monitorLocalPath(path: String, sorting: FileSorting, filter: EnumSet<FileType>): Observable<SortedGroupEvent> {
        val sorter = sorterFactory.createSorter(sorting)

        return fileProvider.monitor(path)
            .subscribeOn(scheduler.io)
            .startWith(fileProvider.list(path))
            .observeOn(scheduler.io)
            .map { events -> events.filter {
                // Delete events always pass, and Create events pass only when their type is in the
                // filter. Because this when is used as a value it must be exhaustive, so a new
                // FileEvent subtype would stop this compiling.
                when (it) {
                    is FileEvent.Delete -> true
                    is FileEvent.Create -> filter.contains(it.descriptor.type)
                }
            } }
            .flatMapIterable { sorter.update(it) }
    }

    /**
     * Flattens each monitor batch into single events, with no initial listing and no sorting. The
     * filter rule is the same as in monitorLocalPath.
     */
    override fun monitorLocalPathForFileChanges(path: String, filter: EnumSet<FileType>): Observable<FileEvent> {
        return fileProvider.monitor(path)
            .subscribeOn(scheduler.io)
            .observeOn(scheduler.io)
            .flatMapIterable { it }
            .filter {
                when (it) {
                    is FileEvent.Delete -> true
                    is FileEvent.Create -> filter.contains(it.descriptor.type)
                }
            }
    }

    override fun queryLocalPath(path: String, sorting: FileSorting, filter: EnumSet<FileType>): Single<List<SortedGroupEvent>> =
        queryLocalPaths(listOf(path), sorting, filter)

    /**
     * Lists each path in order into one list before filtering and sorting. Overlapping or repeated
     * paths therefore produce duplicate events.
     */
    override fun queryLocalPaths(paths: List<String>, sorting: FileSorting, filter: EnumSet<FileType>): Single<List<SortedGroupEvent>> {
        return LocalFileQueryRunner(
            fileQuery = {
                val list: MutableList<FileEvent> = mutableListOf()
                paths.forEach { list.addAll(fileProvider.list(it)) }
                return@LocalFileQueryRunner list
            },
            sorter = sorterFactory.createSorter(sorting),
            filter = filter,
            scheduler = scheduler
        ).query()
    }

    override fun queryLocalPathForLumio(path: String, sorting: FileSorting, filter: EnumSet<FileType>): Single<List<SortedGroupEvent>> =
        queryLocalPathsForLumio(listOf(path), sorting, filter)

    /**
     * Same as queryLocalPaths, but each path is listed with listWithoutDirectories.
     */
    override fun queryLocalPathsForLumio(paths: List<String>, sorting: FileSorting, filter: EnumSet<FileType>): Single<List<SortedGroupEvent>> {
        return LocalFileQueryRunner(
            fileQuery = {
                val list: MutableList<FileEvent> = mutableListOf()
                paths.forEach {
                    list.addAll(fileProvider.listWithoutDirectories(it))
                }
                return@LocalFileQueryRunner list
            },
            sorter = sorterFactory.createSorter(sorting),
            filter = filter,
            scheduler = scheduler).query()
    }

    override fun queryLocalPathRecursively(path: String, sorting: FileSorting, filter: EnumSet<FileType>): Single<List<SortedGroupEvent>> =
        queryLocalPathsRecursively(listOf(path), sorting, filter)

    /**
     * Same as queryLocalPaths, but each path is expanded with fileProvider.walk, so nested entries
     * are included.
     */
    override fun queryLocalPathsRecursively(paths: List<String>, sorting: FileSorting, filter: EnumSet<FileType>): Single<List<SortedGroupEvent>> {
        return LocalFileQueryRunner(
            fileQuery = {
                val list: MutableList<FileEvent> = mutableListOf()
                paths.forEach { list.addAll(fileProvider.walk(it)) }
                return@LocalFileQueryRunner list
            },
            sorter = sorterFactory.createSorter(sorting),
            filter = filter,
            scheduler = scheduler).query()
    }

    /**
     * Maps every search hit to a remote notebook descriptor, then keeps those whose displayName
     * contains fileName ignoring case. For example, "math" keeps "Math Notes". If the response
     * data is null, the mapped list is null.
     */
    override fun search(token: String, fileName: String): Single<List<FileDescriptor>> {
        return contentServicesProvider.search(token, fileName).map {
            it.data?.map {
                FileDescriptor(
                    FileIdentifier.Remote(it.contentId), it.title, it.fileName, it.uploadedDate, FileType.NOTEBOOK, it.previewUrl
                )
            }?.filter { it.displayName.toLowerCase().contains(fileName, ignoreCase = true) }

        }
    }

    /**
     * Builds one deferred walk per local path plus one remote content request, then zips them. The
     * events are concatenated in order: local paths first, then the remote page. Any failing
     * source fails the whole result. Finally the events are filtered to matching Creates and
     * sorted once. For example, two paths plus the remote call give three lists merged into one.
     */
    override fun queryRemoteAndLocalPathsRecursively(
        token: String,
        limit: Int,
        paths: List<String>,
        sorting: FileSorting,
        filter: EnumSet<FileType>,
        tokenInvalidator: ((String) -> Single<String>)?
    ): Single<List<SortedGroupEvent>> {
        paths.map { path -> Single.fromCallable { fileProvider.walk(path) } }
            .let {
                // The remote page is converted into FileEvents by contentResponseToFileEvents, so
                // local and remote items share one type before sorting.
                it + contentServicesProvider.contentWith401Retry(
                    token = token,
                    nextPageToken = "",
                    sorting = sorting.toContentSortType(),
                    limit = limit,
                    tokenInvalidator = tokenInvalidator
                ).map {  contentResponseToFileEvents(it, localizedStringProvider) }
            }
            .let { Single.zip(it) { it.toList()
                .fold(mutableListOf<FileEvent>()) { collector, el -> collector += el as List<FileEvent>; collector } } }
            .observeOn(scheduler.io)
            .map { events -> events.filter { it is FileEvent.Create && filter.contains((it as FileEvent.Create).descriptor.type) } }
            .map { sorterFactory.createSorter(sorting).update(it) }
            .let { return it }
    }

    /**
     * Both last-modified sortings ask the service for LAST_ACCESSED order, and every other sorting
     * asks for FILE_NAME.
     */
    private fun FileSorting.toContentSortType(): ContentServicesContentSortType = when(this) {
        FileSorting.LAST_MODIFIED_GROUPED,FileSorting.LAST_MODIFIED -> ContentServicesContentSortType.LAST_ACCESSED
        else -> ContentServicesContentSortType.FILE_NAME
    }

    /**
     * Returns contentId mapped to title, with nulls replaced by empty strings. If an id appears
     * twice, associate keeps the later entry.
     */
    override fun queryFoldersData(
        token: String,
        tokenInvalidator: ((String) -> Single<String>)?,
        contentIds: List<String>
    ): Single<Map<String, String>> =
        contentServicesProvider.getFoldersData(
            token, contentIds, tokenInvalidator
        ).map { it.data.associate { it.contentId.orEmpty() to it.title.orEmpty() } }

    /**
     * Only constructs the query object, so no I/O happens until the returned IRemoteQuery is used.
     */
    override fun queryUserLocalFolderAndRemote(
        limit: Int,
        sorting: FileSorting,
        filter: EnumSet<FileType>,
        path: String
    ): IRemoteQuery = QueryLocalAndContentServices(
        limit = limit,
        sorting = sorting,
        filter = filter,
        sorterFactory = sorterFactory,
        contentServicesProvider = contentServicesProvider,
        localizedStringProvider = localizedStringProvider,
        scheduler = scheduler,
        fileProvider = fileProvider,
        path = path
    )

    /**
     * TYPE and TYPE_GROUPED sortings get the by-type query class, and all other sortings get the
     * plain folder query. Both receive identical arguments.
     */
    override fun queryLocalFolderAndRemoteWithFolder(
        limit: Int,
        sorting: FileSorting,
        filter: EnumSet<FileType>,
        path: String,
        subFolderId: String?
    ): IRemoteQuery =
        if (sorting == FileSorting.TYPE || sorting == FileSorting.TYPE_GROUPED)
            QueryLocalAndCSWithFolderByType(
            limit = limit,
            sorting = sorting,
            filter = filter,
            sorterFactory = sorterFactory,
            contentServicesProvider = contentServicesProvider,
            localizedStringProvider = localizedStringProvider,
            scheduler = scheduler,
            fileProvider = fileProvider,
            path = path,
            subFolderId = subFolderId
        )
    else
        QueryLocalAndCSWithFolder(
            limit = limit,
            sorting = sorting,
            filter = filter,
            sorterFactory = sorterFactory,
            contentServicesProvider = contentServicesProvider,
            localizedStringProvider = localizedStringProvider,
            scheduler = scheduler,
            fileProvider = fileProvider,
            path = path,
            subFolderId = subFolderId
        )


    /**
     * Remote-only folder query, so no file provider or local path is passed.
     */
    override fun queryRemoteFolders(
        limit: Int,
        sorting: FileSorting,
        filter: EnumSet<FileType>,
        subFolderId: String?
    ): IRemoteQuery = QueryRemoteFolders(
        limit = limit,
        sorting = sorting,
        filter = filter,
        sorterFactory = sorterFactory,
        contentServicesProvider = contentServicesProvider,
        localizedStringProvider = localizedStringProvider,
        scheduler = scheduler,
        subFolderId = subFolderId
    )

    /**
     * Yields the first profile's defaultPreviewUrl, or an empty string when the returned list is
     * empty.
     */
    override fun queryRemoteThumbnail(token: String, contentId: String): Single<String> =
        contentServicesProvider
            .previewProfile(token, listOf(contentId))
            .observeOn(scheduler.io)
            .map { if (it.data!!.size > 0) it.data.get(0).defaultPreviewUrl else "" }

    /**
     * Passes the profile list through unchanged, after moving observation to the io scheduler.
     */
    override fun queryRemoteThumbnails(token: String, contentIds: List<String>): Single<List<ProfileData>> =
            contentServicesProvider
                .previewProfile(token, contentIds)
                .observeOn(scheduler.io)
                .map {it.data}

    /**
     * Blocking poll of the remote file status while it is queued or processing;
     * processing is polled for at most MAXIMUM_PROCESSING_PERIOD.
     */
    override fun waitOnRemoteFileStatus(token: String, transactionId: String, name: String): FileStatus {
        // Blocks the calling thread while polling. Because && binds tighter than ||, QUEUED keeps
        // polling with no limit, while PROCESSING polls only until the accumulated processing time
        // reaches the maximum.
        try {
            var transactionStatus = contentServicesProvider.transactionStatus(token, transactionId).execute()
            var status = statusFromResponseString(transactionStatus)
            var statusPollingDelay: Long = 0
            // Only time spent while PROCESSING counts toward the limit. After 60 such polls of
            // 5000 ms each, the total is 300000 ms, the loop exits and the latest status is
            // returned, which may still be PROCESSING.
            while (status == FileStatus.QUEUED || status == FileStatus.PROCESSING && statusPollingDelay < MAXIMUM_PROCESSING_PERIOD) {
                Thread.sleep(PROCESSING_STATUS_POLLING_DELAY)
                if (status == FileStatus.PROCESSING) statusPollingDelay += PROCESSING_STATUS_POLLING_DELAY
                transactionStatus = contentServicesProvider.transactionStatus(token, transactionId).execute()
                status = statusFromResponseString(transactionStatus)
            }
            return status
        } catch (e: EOFException) { // No more available data means something went wrong
            Timber.e(e,"Exception checking file process status.")
            return FileStatus.FAILED
        } catch(e: Exception) {
            // Any other exception, including an interruption during Thread.sleep or another
            // IOException, is logged and reported as QUEUED rather than FAILED.
            Timber.e(e, "Exception checking file process status.")
            return FileStatus.QUEUED
        }
    }

    /**
     * Makes one synchronous status request with no polling, and any IOException propagates to the
     * caller.
     */
    @Throws(IOException::class)
    override fun queryRemoteFileStatus(token: String, transactionId: String): FileStatus {
        val transactionStatus = contentServicesProvider.transactionStatus(token, transactionId).execute()
        return statusFromResponseString(transactionStatus)
    }

    /**
     * Simple translation of response from the query for file status.
     */
    private fun statusFromResponseString(response: Response<String>): FileStatus {
            // Matches the body case-insensitively using Locale.ROOT, so "Processed" gives READY.
            // An unknown string or a null body gives FAILED.
            return response.body()?.let {
                when (it.lowercase(Locale.ROOT)) {
                    "queued" -> FileStatus.QUEUED
                    "processing" -> FileStatus.PROCESSING
                    "processed" -> FileStatus.READY
                    else -> FileStatus.FAILED
                }
            } ?: run {
                FileStatus.FAILED
            }
    }

    /**
     * Notebook creation runs on subscription, not at call time, and no scheduler is applied here.
     */
    override fun createLocalFile(path: String, type: NotebookType, preFunc: (String) -> Unit): Single<FileDescriptor> =
        Single.fromCallable { notebookCreator.createLocalFileInDirectory(path, type, false, preFunc = preFunc) }

    @Throws(IOException::class)
    override fun createRemoteFile(token: String, type: NotebookType, parentFolder: String?): Single<CreateRemoteFileDescriptor> =
        notebookCreator.createRemoteFile(token, type, parentFolder)

    override fun createRemoteFromExistingNotebookFile(token: String, source: String, name: String, parentFolder: String?): Single<CreateRemoteFileDescriptor> =
        notebookCreator.createRemoteFileFromExistingNotebookFile(token, source, name, parentFolder)

    /**
     * walkTopDown also visits the root itself and every directory, so these are included whenever
     * toFileType maps them to a type in the filter. The walk runs lazily on subscription.
     */
    override fun getFileFlattened(path: String, filter: EnumSet<FileType>): Single<List<File>> =
        Single.fromCallable { File(path).walkTopDown().filter { filter.contains(it.toFileType()) }.toList() }

    /**
     * Keeps only files modified strictly before the date. For example, a lastModified of 1000 ms
     * with date.time of 1000 is dropped.
     */
    override fun getFilesFlattenedTillModifiedDate(
        path: String,
        date: Date,
        filter: EnumSet<FileType>
    ): Single<List<File>> = getFileFlattened(path, filter)
        .toObservable()
        .flatMap { Observable.fromIterable(it) }
        .filter {it.lastModified() < date.time }
        .toList()

    override fun getCloudProvider(): String = contentServicesProvider.getCloudProvider()

    /**
     * Dispatches on the event subtype on the subscribing thread, because no scheduler is set here.
     */
    override fun transferFiles(event: FilesEvent, destPath: String, filter: EnumSet<FileType>): Single<FilesMoveResult> =
            Single.fromCallable {
                when (event) {
                    is FilesEvent.Move -> moveFilesManager.moveFile(event, destPath, filter)
                    is FilesEvent.Copy -> moveFilesManager.copyFile(event, destPath, filter)
                }
            }

    /**
     * Wraps the descriptors of exactly the given files, without expanding directories, in a Copy
     * event.
     */
    override fun List<File>.copyFiles(destPath: String, filter: EnumSet<FileType>): Single<FilesMoveResult> =
        transferFiles(destPath, filter) { FilesEvent.Copy(it)}

    /**
     * Same as copyFiles, but produces a Move event.
     */
    override fun List<File>.moveFiles(destPath: String, filter: EnumSet<FileType>): Single<FilesMoveResult> =
        transferFiles(destPath, filter) { FilesEvent.Move(it) }

    /**
     * Expands each given file recursively, drops hidden entries and copies the flattened set.
     */
    override fun List<File>.copyFilesFlattened(destPath: String, filter: EnumSet<FileType>): Single<FilesMoveResult> =
        Single.fromCallable {
            FilesEvent.Copy(getFilesFlattened()).let {
                moveFilesManager.copyFile(it, destPath, filter)
            }
        }

    /**
     * Same as copyFilesFlattened, but moves the flattened set.
     */
    override fun List<File>.moveFilesFlattened(destPath: String, filter: EnumSet<FileType>): Single<FilesMoveResult> =
        Single.fromCallable {
            FilesEvent.Move(getFilesFlattened()).let {
                moveFilesManager.moveFile(it, destPath, filter)
            }
        }

    /**
     * A descriptor counts as hidden only when its fullName begins with a dot.
     */
    private fun FileDescriptor.isFileHidden() = this.fullName.startsWith(".")

    /**
     * Gathers the results in the order of the input files, without removing duplicates.
     */
    private fun List<File>.getFilesFlattened(): List<FileDescriptor> {
        val filesWithInnerHierarchy = mutableListOf<FileDescriptor>()
        this.forEach {
            // FileMoveProvider.run brings its getFilesRecursively extension into scope. Each
            // result is converted to a descriptor before the hidden check.
            val files = FileMoveProvider.run { it.getFilesRecursively() }.map { it.toFileDescriptor() }.filter { !it.isFileHidden()}
            filesWithInnerHierarchy.addAll(files)
        }
        return filesWithInnerHierarchy
    }

    /**
     * Converts every file to a descriptor, builds the event with block and hands it to the
     * FilesEvent overload. The block must be crossinline because it is called from inside the map
     * lambda.
     */
    private inline fun List<File>.transferFiles(destPath: String, filter: EnumSet<FileType>, crossinline block: (List<FileDescriptor>) -> (FilesEvent)): Single<FilesMoveResult> =
        Observable.fromIterable(this)
            .map { it.toFileDescriptor() }
            .toList()
            .map { block(it) }
            .flatMap { transferFiles(it, destPath, filter) }

    /**
     * Delegates directly to the content service, so any error comes from that provider.
     */
    override fun deleteSLSFile(token: String, contentId: String): Completable {
        return contentServicesProvider.delete(token, contentId)
    }

    override fun updateSLSTitle(token: String, contentId: String, newTitle: String): Completable {
        return contentServicesProvider.updateTitle(token, contentId, newTitle)
    }

    override fun createSLSFolder(token: String, parentFolder: String?, folderTitle: String?): Single<String> {
        return contentServicesProvider.createFolder(token, parentFolder, folderTitle).map { it.contentId }
    }

    /**
     * Deletes synchronously when called, not on subscription, and ignores each delete result. The
     * returned Completable therefore always completes, even if nothing was removed.
     */
    override fun deleteLocalFiles(files: List<File>): Completable {
        files.forEach {
            if (it.isDirectory) it.deleteRecursively() else it.delete()
        }
        return Completable.complete()
    }

    /**
     * Skips directories and returns the paths of only the files that delete() actually removed.
     */
    override fun deleteFiles(files: List<File>): List<String> = files
        .filterNot { it.isDirectory }
        .filter { it.delete() }
        .map { it.path }

    /**
     * Wraps numResources in SlsFilesCount when it is present, and yields null otherwise.
     */
    override fun getUserResourcesInfo(token: String): Single<SlsFilesCount?> =
        contentServicesProvider.userResourcesInfo(token)
            .map { response ->
                with(response.numResources) {
                    this?.let { SlsFilesCount(this) }
                }
            }

    /**
     * Counts each path whose own type is in the filter, and for directories adds the size of the
     * filtered walk. The getFileFlattened Single has no scheduler, so subscribe runs synchronously
     * and count is complete before Single.just. For example, one matching file plus a directory
     * whose walk has 3 matches gives 4.
     */
    override fun getCountOfSupportedFiles(paths: List<String>, filter: EnumSet<FileType>): Single<Int> {
        var count = 0
        for (path in paths) {
            val file = File(path)
            if (filter.contains(file.toFileType())){
                count++
            }
            if (file.isDirectory) {
                getFileFlattened(file.absolutePath, filter).map { it.size }.subscribe { it ->
                    count += it
                }
            }
        }
        return Single.just(count)
    }

    override fun moveContents(
        token: String,
        destParentFolderId: String?,
        contentIds: List<String>,
        srcParentFolderId: String?
    ): Completable = contentServicesProvider.moveContents(token, destParentFolderId, contentIds, srcParentFolderId)

    companion object {
        // 300000 ms, the limit on time counted while PROCESSING.
        private const val MAXIMUM_PROCESSING_PERIOD = 5 * 60 * 1000L // five minutes
        // 5000 ms between status requests, so at most 60 PROCESSING polls count toward the limit.
        private const val PROCESSING_STATUS_POLLING_DELAY = 5 * 1000L // five seconds
        private const val BLANK_NOTEBOOK_FILE_SIZE = 2396L
        private const val BLANK_NOTEBOOK_FILE_SIZE_FL = 2390L
    }
}

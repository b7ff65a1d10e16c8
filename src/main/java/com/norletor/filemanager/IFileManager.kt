/*
 * Declares the contract of a file manager that works on two sides: local folders reached through
 * path strings or java.io.File lists, and remote content reached through content ids and a token
 * string. Most calls hand back an RxJava Single, Completable or Observable, so results arrive
 * through the returned stream. A few, such as deleteFiles, getCloudProvider and the two
 * file-status calls, return plain values instead. Listing and monitoring calls default their
 * filter to KNOWN_FILE_TYPES, while copy, move, transfer and flattening calls default to
 * KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD.
 */
package com.norletor.filemanager

import com.norletor.filemanager.internal.ProfileData
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.EnumSet

interface IFileManager {
    /**
     * Returns an IRemoteQuery rather than results. The listing comes from calling its query with a
     * token, so limit, sorting, filter and subFolderId are all supplied when the query object is
     * made.
     */
    fun queryRemoteFolders(
        limit: Int,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES,
        subFolderId: String? = null
    ): IRemoteQuery

    fun createSLSFolder(token: String, parentFolder: String? = null, folderTitle: String? = null): Single<String>

    /**
     * Declared as a member extension, so it can be called only where an IFileManager is an
     * implicit receiver, for example inside with(manager) { files.copyFiles(dest) }.
     */
    fun List<File>.copyFiles(
        destPath: String,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<FilesMoveResult>

    fun transferFiles(
        event: FilesEvent, destPath: String, filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<FilesMoveResult>

    fun List<File>.copyFilesFlattened(
        destPath: String,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<FilesMoveResult>

    /**
     * Both flattened getters return a plain List<File> rather than the SortedGroupEvent groups
     * that the query calls produce.
     */
    fun getFilesFlattenedTillModifiedDate(
        path: String, date: Date,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<List<File>>

    fun getFileFlattened(path: String,
                         filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<List<File>>

    fun queryLocalPathForLumio(
        path: String,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Single<List<SortedGroupEvent>>

    fun queryLocalPathRecursively(
        path: String,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Single<List<SortedGroupEvent>>

    fun moveContents(
        token: String,
        destParentFolderId: String?,
        contentIds: List<String>,
        srcParentFolderId: String?
    ): Completable

    fun queryRemoteThumbnail(token: String, contentId: String): Single<String>
    fun createRemoteFromExistingNotebookFile(
        token: String,
        source: String,
        name: String,
        parentFolder: String?
    ): Single<CreateRemoteFileDescriptor>

    @Throws(IOException::class)
    fun createRemoteFile(
        token: String,
        type: NotebookType,
        parentFolder: String?
    ): Single<CreateRemoteFileDescriptor>

    fun queryRemoteThumbnails(token: String, contentIds: List<String>): Single<List<ProfileData>>

    fun createLocalFile(path: String, type: NotebookType, preFunc: (String) -> Unit): Single<FileDescriptor>
    fun queryUserLocalFolderAndRemote(
        limit: Int, sorting: FileSorting, filter: EnumSet<FileType>, path: String
    ): IRemoteQuery

    /**
     * Unlike the query calls, the monitor calls return an Observable that can emit many events
     * rather than one result.
     */
    fun monitorLocalPath(
        path: String,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Observable<SortedGroupEvent>

    fun monitorLocalPathForFileChanges(
        path: String,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Observable<FileEvent>

    fun getCountOfSupportedFiles(paths: List<String>, filter: EnumSet<FileType>): Single<Int>

    /**
     * Returns FileStatus directly rather than through Rx, so the calling thread waits until the
     * implementation returns.
     */
    fun waitOnRemoteFileStatus(token: String, transactionId: String, name: String): FileStatus

    /**
     * Both exceptions are declared for Java callers; EOFException is itself a subclass of
     * IOException.
     */
    @Throws(EOFException::class, IOException::class)
    fun queryRemoteFileStatus(token: String, transactionId: String): FileStatus

    fun queryLocalFolderAndRemoteWithFolder(
        limit: Int, sorting: FileSorting, filter: EnumSet<FileType>,
        path: String, subFolderId: String? = null
    ): IRemoteQuery

    /**
     * tokenInvalidator is nullable; when given, it maps a token to a Single of another token
     * string.
     */
    fun queryFoldersData(
        token: String,
        tokenInvalidator: ((String) -> Single<String>)?,
        contentIds: List<String>
    ): Single<Map<String, String>>

    fun search(token: String, fileName: String): Single<List<FileDescriptor>>
    fun deleteLocalFiles(files: List<File>): Completable

    fun getCloudProvider(): String
    fun updateSLSTitle(token: String, contentId: String, newTitle: String): Completable
    fun deleteSLSFile(token: String, contentId: String): Completable

    fun deleteFiles(files: List<File>): List<String>

    fun getUserResourcesInfo(token: String): Single<SlsFilesCount?>

    fun List<File>.moveFilesFlattened(
        destPath: String,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<FilesMoveResult>

    fun List<File>.moveFiles(
        destPath: String,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES_WITHOUT_WHITEBOARD
    ): Single<FilesMoveResult>

    fun queryLocalPath(
        path: String,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Single<List<SortedGroupEvent>>

    fun queryLocalPaths(
        paths: List<String>,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Single<List<SortedGroupEvent>>

    fun queryLocalPathsForLumio(
        paths: List<String>,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Single<List<SortedGroupEvent>>

    fun queryLocalPathsRecursively(
        paths: List<String>,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES
    ): Single<List<SortedGroupEvent>>

    /**
     * tokenInvalidator has no default and comes after the defaulted filter, so a caller who wants
     * the default filter must pass tokenInvalidator by name.
     */
    fun queryRemoteAndLocalPathsRecursively(
        token: String,
        limit: Int,
        paths: List<String>,
        sorting: FileSorting,
        filter: EnumSet<FileType> = FileType.KNOWN_FILE_TYPES,
        tokenInvalidator: ((String) -> Single<String>)?
    ): Single<List<SortedGroupEvent>>
}

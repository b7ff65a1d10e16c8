/*
 * Creates notebook files on disk from bundled assets and uploads notebooks to a remote content
 * service. createLocalFileInDirectory names a file from the current time, writes the asset for the
 * notebook type and returns a local descriptor. createRemoteFile builds that file as an .lpp in
 * the asset cache, reads its bytes, deletes it, picks a preview image id by region and subdomain,
 * and uploads the bytes. createRemoteFileFromExistingNotebookFile uploads a file already on disk
 * instead. Both upload paths map the service response into a descriptor with a remote identifier
 * and fail the Single when the ids they need are missing.
 */
package com.norletor.filemanager.internal.creation

import android.content.Context

import com.norletor.filemanager.CreateRemoteFileDescriptor
import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.FileType
import com.norletor.filemanager.NotebookType
import com.norletor.filemanager.internal.IDateProvider
import com.norletor.filemanager.internal.INotebookFileCreator
import com.norletor.filemanager.internal.utils.BLANK_PREVIEW_LOOKUP_TABLE
import com.norletor.filemanager.internal.utils.SIO_PREVIEW_LOOKUP_TABLE
import com.norletor.filemanager.internal.utils.getServiceRegion
import com.norletor.filemanager.internal.utils.getWebServiceSubDomain

import io.reactivex.Single

import java.io.File
import java.util.NoSuchElementException

private const val NOTEBOOK_MIME_TYPE = "application/x-norletor-notebook"

internal class NotebookFileCreator(
    private val context: Context,
    private val assetProvider: IAssetProvider,
    private val resourceProvider: IContentServicesResourceProvider,
    private val dataProvider: IDateProvider
) : INotebookFileCreator {
    override fun createLocalFileInDirectory(
        directory: String,
        type: NotebookType,
        isForRemote: Boolean,
        preFunc: ((path: String) -> Unit)?
    ): FileDescriptor {
        val name = buildNewFileName(isForRemote)

        // Adds a slash only when one is missing, so "/a/b" and "/a/b/" both give "/a/b/<name>".
        val directoryWithClosingSlash = directory + if (directory.endsWith("/")) "" else "/"
        val filePath = "$directoryWithClosingSlash$name"
        // preFunc receives the final path before any asset is written there.
        preFunc?.let { action -> action(filePath) }
        when (type) {
            // WHITEBOARD and READY_MADE_ACTIVITIES share the blank notebook asset.
            NotebookType.WHITEBOARD, NotebookType.READY_MADE_ACTIVITIES ->
                assetProvider.writeBlankNotebookAsset(filePath, isForRemote)
            NotebookType.SHARED_WHITEBOARD ->
                assetProvider.writeSharedNotebookAsset(filePath, isForRemote)
            NotebookType.SIO -> assetProvider.writeShoutItOutAsset(
                filePath,
                isForRemote
            )
        }

        val identifier = FileIdentifier.Local(filePath)
        // The generated name fills both the display and full name, and the modified time comes
        // from the date provider rather than the written file.
        return FileDescriptor(identifier, name, name, dataProvider.getCurrent(), FileType.NOTEBOOK, null)
    }

    override fun createRemoteFile(
        token: String,
        type: NotebookType,
        parentFolder: String?
    ): Single<CreateRemoteFileDescriptor> {
        val blankNotebookCacheDirectory = assetProvider.getCache()
        // Passing true gives the .lpp extension and tells the asset provider the file is for
        // remote use.
        val source = createLocalFileInDirectory(blankNotebookCacheDirectory, type, true, null)
        // This cast holds because createLocalFileInDirectory always returns a Local identifier.
        val sourcePath = (source.identifier as FileIdentifier.Local).path
        val previewImageBytes = assetProvider.readAsset(sourcePath)
        // The cached file is removed straight away. The bytes read here are what gets uploaded, so
        // the upload works from memory rather than from the file.
        assetProvider.deleteAsset(sourcePath)

        val previewImageCsid: String?
        val region = getServiceRegion(context)
        val subDomain = getWebServiceSubDomain(context)
        // The lookup has two levels, region then subdomain, and a missing entry at either level
        // gives null.
        previewImageCsid = when (type) {
            NotebookType.WHITEBOARD, NotebookType.READY_MADE_ACTIVITIES, NotebookType.SHARED_WHITEBOARD
                -> BLANK_PREVIEW_LOOKUP_TABLE[region]?.get(subDomain)
            NotebookType.SIO -> SIO_PREVIEW_LOOKUP_TABLE[region]?.get(subDomain)
            else -> null
        }

        // This is thrown synchronously by createRemoteFile, before any Single exists, so
        // subscribers never see it as an error signal.
        if (previewImageCsid == null) {
            throw NullPointerException("Preview image CSID is null!")
        }

        return uploadLPPFile(token, source, previewImageBytes, previewImageCsid, parentFolder)
    }

    override fun createRemoteFileFromExistingNotebookFile(
        token: String,
        path: String,
        name: String,
        parentFolder: String?
    ): Single<CreateRemoteFileDescriptor> {
        val localNotebookDescriptor =
            FileDescriptor(
                FileIdentifier.Local(path), name, name,
                dataProvider.getCurrent(), FileType.NOTEBOOK, null
            )
        return uploadFile(token, localNotebookDescriptor, parentFolder)
    }

    private fun uploadFile(
        token: String,
        sourceDescriptor: FileDescriptor,
        parentFolder: String?
    ): Single<CreateRemoteFileDescriptor> {
        // This throws ClassCastException for a non-Local descriptor. The only caller builds a
        // Local one.
        val path = (sourceDescriptor.identifier as FileIdentifier.Local).path
        val file = File(path)
        return resourceProvider.upload(
            token,
            NOTEBOOK_MIME_TYPE,
            sourceDescriptor.displayName,
            file,
            ContentServicesResourceType.NOTEBOOK,
            parentFolder
        )
            .map { uploadResult ->
                val contentId = uploadResult.contentId
                val transactionId = uploadResult.transactionId
                // Throwing inside map makes the Single emit this exception as its error.
                if (contentId == null || transactionId == null) {
                    throw NullPointerException("ContentId or TransactionId was null")
                }

                CreateRemoteFileDescriptor(
                    FileDescriptor(
                        FileIdentifier.Remote(contentId),
                        sourceDescriptor.displayName, sourceDescriptor.fullName,
                        sourceDescriptor.modified, FileType.NOTEBOOK, null
                    ),
                    transactionId
                )
            }
    }

    private fun uploadLPPFile(
        token: String,
        sourceDescriptor: FileDescriptor,
        sourceBytes: ByteArray,
        previewImageCsid: String?,
        parentFolder: String?
    ): Single<CreateRemoteFileDescriptor> {
        return resourceProvider.uploadLPP(
            token,
            sourceBytes,
            NOTEBOOK_MIME_TYPE,
            sourceDescriptor.displayName,
            previewImageCsid,
            ContentServicesResourceType.LESSONS,
            parentFolder
        )
            .map { response ->
                if (!parentFolder.isNullOrEmpty() && response.code() == 404) {
                    // A 404 whose body reports NOT_FOUND means the parent folder doesn't exist
                    val rawJson = response.errorBody()?.string()
                    // This is a plain substring test on the raw error body, not JSON parsing. It
                    // runs only when a parent folder was given and the code is 404.
                    val errorMessage = "\"message\":\"NOT_FOUND\""
                    rawJson?.let { json ->
                        if (json.contains(errorMessage)) {
                            throw NoSuchElementException("After uploading empty lpp, error returned was parentFolder not found")
                        }
                    }
                }
                // The content id is read from a response header, not the body. An error response
                // without that header therefore also ends here with NullPointerException.
                val contentId = response.headers()["x-norletor-content-id"]
                    ?: throw NullPointerException("After uploading empty lpp, ContentId returned was null")

                // The content id is passed again in the second slot, where uploadFile passes the
                // transaction id.
                CreateRemoteFileDescriptor(
                    FileDescriptor(
                        FileIdentifier.Remote(contentId),
                        sourceDescriptor.displayName, sourceDescriptor.fullName,
                        sourceDescriptor.modified, FileType.NOTEBOOK, null
                    ),
                    contentId
                )
            }
    }

    private fun buildNewFileName(
        isForRemote: Boolean
    ): String {
        val extension = if (isForRemote) {
            ".lpp"
        } else {
            ".notebook"
        }
        // The stored time format picks the timestamp style. For example, TWELVE with isForRemote
        // false gives the 12-hour string followed by ".notebook".
        val name = when (assetProvider.getTimeFormat()) {
            TimeFormat.TWELVE -> dataProvider.currentDateTimeFormat12Hour()
            TimeFormat.TWENTY_FOUR -> dataProvider.currentDateTimeFormat24Hour()
        }

        return "$name$extension"
    }
}

package com.norletor.filemanager.internal

import com.norletor.filemanager.CreateRemoteFileDescriptor
import com.norletor.filemanager.FileDescriptor
import com.norletor.filemanager.NotebookType
import io.reactivex.Single
import java.io.IOException

internal interface INotebookFileCreator {
    /**
     * Creates a local notebook file in a certain directory.
     *
     * @param directory
     *        The directory where the notebook will be stored.
     *
     * @param type
     *        The NotebookType to create.
     *
     * @return A FileDescriptor for the local file.
     */
    @Throws(IOException::class)
    fun createLocalFileInDirectory(
            directory: String, type: NotebookType, isForRemote: Boolean,
            preFunc: ((String) -> Unit)?
    ):
            FileDescriptor

    /**
     * Creates a new remote notebook file.
     *
     * @param token
     *        The token for Content Services API.
     *
     * @param type
     *        The NotebookType to create.
     *
     * @param parentFolder
     *        The parent folder for the notebook.
     *
     * @return The created remote metadata for the file.
     */
    @Throws(IOException::class)
    fun createRemoteFile(
            token: String, type: NotebookType,
            parentFolder: String?
    ):
            Single<CreateRemoteFileDescriptor>

    /**
     * Creates a new Remote NoteBook from existing Local NoteBook
     *
     * Used to convert local notebooks to remote ones, for example.
     *
     * @param token File manager access token
     *
     * @param path Path to the local notebook file on disk
     *
     * @param name Title of the notebook after uploading
     *
     * @param parentFolder Parent folder where to save the new Remote Notebook. This can be null for root folder.
     */
    fun createRemoteFileFromExistingNotebookFile(
            token: String, path: String, name: String,
            parentFolder: String?
    ):
            Single<CreateRemoteFileDescriptor>
}

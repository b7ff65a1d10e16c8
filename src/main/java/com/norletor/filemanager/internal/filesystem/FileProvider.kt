/*
 * Turns a local directory's contents into FileEvent values, either as one-off snapshots (list,
 * listWithoutDirectories, walk) or as a live stream from Android's FileObserver. Every snapshot
 * entry becomes a Create event, so snapshots and the monitor stream share one event type. The
 * observer starts watching when the stream is subscribed and stops when the subscription is
 * disposed.
 */
package com.norletor.filemanager.internal.filesystem

import android.content.Context
import android.os.FileObserver

import com.norletor.filemanager.FileEvent
import com.norletor.filemanager.FileIdentifier
import com.norletor.filemanager.internal.IFileProvider
import com.norletor.filemanager.internal.listSmartSupportedFiles
import com.norletor.filemanager.internal.listSmartSupportedFilesWithoutDirectories
import com.norletor.filemanager.internal.toFileDescriptor
import com.norletor.filemanager.internal.walkSmartSupportedFiles

import io.reactivex.Observable

import java.io.File

internal class FileProvider(private val context: Context) : IFileProvider {
    override fun monitor(path: String): Observable<Iterable<FileEvent>> {
        return Observable.create<Iterable<FileEvent>> { subscriber ->
            val subscriberSerialized = subscriber.serialize()
            @Suppress("DEPRECATION")
            val observer = object : FileObserver(path, FILE_OBSERVER_EVENT_MASK) {
                override fun onEvent(event: Int, filePath: String?) {
                    // Events that carry no relative name cannot be turned into a path and are
                    // dropped.
                    if (filePath == null) return

                    // Moves count as delete and create, so renaming a.pdf to b.pdf inside /x
                    // yields Delete for /x/a.pdf and Create for /x/b.pdf.
                    val fileEvent = when (event) {
                        // The file is gone, so only a path-based identifier is built, not a full
                        // descriptor.
                        FileObserver.DELETE, FileObserver.MOVED_FROM ->
                            FileEvent.Delete(FileIdentifier.Local("$path/$filePath"))
                        FileObserver.CREATE, FileObserver.MOVED_TO ->
                            FileEvent.Create(File("$path/$filePath").toFileDescriptor())
                        else -> null
                    }

                    // Any other event code maps to null and emits nothing; each emitted list holds
                    // exactly one event.
                    if (fileEvent != null) {
                        subscriberSerialized.onNext(listOf(fileEvent))
                    }
                }
            }
            @Suppress("DEPRECATION")
            observer.startWatching()
            // Disposing the subscription stops the watch, and the lambda also keeps the observer
            // referenced for as long as the subscription lives.
            subscriberSerialized.setCancellable { observer.stopWatching() }
        }
    }

    /**
     * Each entry the helper returns is wrapped as a Create event built from its descriptor.
     */
    override fun list(path: String): Iterable<FileEvent> =
        File(path)
            .listSmartSupportedFiles()
            .map { FileEvent.Create(it.toFileDescriptor()) }

    override fun listWithoutDirectories(path: String): Iterable<FileEvent> =
        File(path)
            .listSmartSupportedFilesWithoutDirectories()
            .map { FileEvent.Create(it.toFileDescriptor()) }

    override fun walk(path: String): Iterable<FileEvent> =
        File(path)
            .walkSmartSupportedFiles()
            .map { FileEvent.Create(it.toFileDescriptor()) }

    companion object {
        /**
         * Only these four event kinds reach onEvent; modifications and attribute changes are not
         * watched.
         */
        private const val FILE_OBSERVER_EVENT_MASK =
                FileObserver.MOVED_FROM or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
    }
}

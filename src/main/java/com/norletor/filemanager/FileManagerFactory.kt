/*
 * Builds the file manager by constructing each collaborator from the given Android context and
 * wiring them into FileManager. The localized string provider goes to both the sorter factory and
 * the manager, and the content services provider to both the notebook creator and the manager, so
 * each pair shares one instance. The asset and date providers feed only the notebook creator. The
 * access service reaches the manager only through the move provider and the move manager.
 */
package com.norletor.filemanager

import android.content.Context
import com.norletor.filemanager.internal.FileManager
import com.norletor.filemanager.internal.contentservices.ContentServicesProvider
import com.norletor.filemanager.internal.creation.NotebookFileCreator
import com.norletor.filemanager.internal.filemoving.MoveFilesManager
import com.norletor.filemanager.internal.filesystem.AssetProvider
import com.norletor.filemanager.internal.filesystem.FileMoveProvider
import com.norletor.filemanager.internal.filesystem.FileProvider
import com.norletor.filemanager.internal.localization.LocalizedStringProvider
import com.norletor.filemanager.internal.sorting.SorterFactory
import com.norletor.filemanager.internal.sorting.sorters.CalendarProvider
import com.norletor.filemanager.internal.sorting.sorters.LocaleProvider
import com.norletor.filemanager.internal.threading.SchedulerProvider
import com.norletor.filemanager.internal.time.DateProvider
import com.norletor.homescreen.accessmanager.getAccessService

fun createFileManager(context: Context): IFileManager {
  val contentServicesProvider = ContentServicesProvider(context)
  val localizedStringProvider = LocalizedStringProvider(context)
  // Passes the application context rather than the given one, with null as the second argument.
  val accessServiceProvider = getAccessService(context.applicationContext, null)
  val fileMoveProvider = FileMoveProvider(accessServiceProvider)
  val sorterFactory = SorterFactory(CalendarProvider(), LocaleProvider(context), localizedStringProvider)
  val fileProvider = FileProvider(context)
  val assetProvider = AssetProvider(context)
  val dateProvider = DateProvider()
  val notebookFileCreator =
    NotebookFileCreator(context, assetProvider, contentServicesProvider, dateProvider)
  val schedulerProvider = SchedulerProvider()
  val moveFilesManager = MoveFilesManager(fileMoveProvider)

  return FileManager(sorterFactory, localizedStringProvider, fileProvider,
      contentServicesProvider, notebookFileCreator, schedulerProvider, moveFilesManager)
}

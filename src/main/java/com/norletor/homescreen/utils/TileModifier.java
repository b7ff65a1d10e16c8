/*
 * Renames the file, folder or stored entry behind a home-screen tile and reports the outcome as a
 * ModifyEvent through a Callback. updateTileTitle first validates the new title, then picks a
 * single path from the content URI and tile type: a remote title update, a web-tile name change, a
 * folder rename, a whiteboard file rename or a plain file rename. Each path updates the tile's
 * Shortcut row in AppDatabase and refreshes or reverts the presenter's title. Work that touches
 * disk, database or network is subscribed on the io scheduler, and callbacks are delivered through
 * the main-thread scheduler. Every path returns the Disposable of its subscription.
 */
package com.norletor.homescreen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.util.Strings;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.KappFileUtils;
import com.norletor.filemanager.ThrowableExtensionKt;
import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.R;
import com.norletor.homescreen.clientapi.ClientAPIFactory;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.provider.database.ShortcutDao;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.smartid.client.SmartIdDynamicClient;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import timber.log.Timber;

public class TileModifier {
  /**
   * Compared with String.length(), so it counts UTF-16 chars: a 255-char title passes and a
   * 256-char title is rejected. getWarningMessage also passes it as the format argument of its
   * warning strings.
   */
  public static final int TILE_TITLE_CHAR_LIMIT = 255;

  /**
   * MODIFY_NAME_CONFLICT is also sent for failed validation (blank, leading dot, too long), not
   * only when the name is taken.
   */
  public enum ModifyEvent {
    MODIFY_SUCCESS,
    MODIFY_NAME_CONFLICT,
    MODIFY_ERROR
  }

  @FunctionalInterface
  public interface Callback {
    void call(ModifyEvent event);
  }

  private final TilePresenter mTilePresenter;

  /**
   * May be null; only the web-tile path mirrors the new title onto it.
   */
  private final TilePresenter mRelatedTilePresenter;

  public TileModifier(TilePresenter tilePresenter, TilePresenter relatedTilePresenter) {
    mTilePresenter = Objects.requireNonNull(tilePresenter);
    mRelatedTilePresenter = relatedTilePresenter;
  }

  /**
   * Validation runs before the null-model check, so an invalid title still reverts and reports a
   * conflict even without a model. contentUri must be non-null once validation passes, because
   * later branches call contains on it.
   */
  public Disposable updateTileTitle(final String newTileTitle, final String contentUri, final Context context, final Callback conflictCallback) {
    final TileModel tileModel = mTilePresenter.getTileModel();
    TileModel.TileType type = tileModel == null ? null : tileModel.getTileType();
    // Decides which view a revert targets; a null model counts as not a folder.
    boolean isFolder = type == TileModel.TileType.FOLDER;

    // name can't be empty or whitespace
    if (Strings.isEmptyOrWhitespace(newTileTitle)) {
      // Reverting puts back the presenter's current label: entering "" on a tile labelled "Notes"
      // shows "Notes" again, then the callback gets MODIFY_NAME_CONFLICT.
      printErrorAndRevert("name can't be empty, revert", mTilePresenter.getLabel(), isFolder);
      return getModifyConflictDisposable(conflictCallback);
    }
    // name can't start with a dot
    else if (newTileTitle.startsWith(Constants.DOT)) {
      printErrorAndRevert("name can't start with a dot, revert", mTilePresenter.getLabel(), isFolder);
      return getModifyConflictDisposable(conflictCallback);
    }
    // name can't be longer than 255 characters
    else if (newTileTitle.length() > TILE_TITLE_CHAR_LIMIT) {
      printErrorAndRevert("name can't be more than "+ TILE_TITLE_CHAR_LIMIT +" characters, revert", mTilePresenter.getLabel(), isFolder);
      return getModifyConflictDisposable(conflictCallback);
    }

    // With no model or path there is nothing to rename; this reports MODIFY_ERROR without
    // reverting the title.
    if (tileModel == null || TextUtils.isEmpty(tileModel.getPath())) {
      return getModifyErrorDisposable(conflictCallback);
    }

    // URIs that FileUtils.isFileFromCS accepts are renamed through the file manager. This happens
    // before the local parent-folder and conflict checks, which these URIs never reach.
    if (FileUtils.isFileFromCS(contentUri)) {
      return updateSLSTileToNewLabel(context, newTileTitle, contentUri, conflictCallback, isFolder);
    }

    // update web tiles
    if(type == TileModel.TileType.WEBAPP ||
            (type == TileModel.TileType.SHORTCUT
            && "org.chromium.chrome/recent".equalsIgnoreCase(mTilePresenter.getAppUri()))){
      // These tiles only change their stored name and URL; no file on disk is touched.
      return updateWebTileToNewLabel(context, newTileTitle, contentUri, conflictCallback);
    }

    final File file = new File(tileModel.getPath());
    // A path without a parent, such as new File("a.pdf"), cannot be renamed inside its folder.
    final File currDir = file.getParentFile();
    if (currDir == null) {
      return getModifyErrorDisposable(conflictCallback);
    }

    // update a file or directory to new label
    if (hasFileConflicts(tileModel, newTileTitle, currDir)) {
      printErrorAndRevert("Name conflict", mTilePresenter.getLabel(), isFolder);
      // show file exists dialog
      return getModifyConflictDisposable(conflictCallback);
    }

    // Update folder
    if (isFolder) {
      return renameDir(context, newTileTitle, conflictCallback);
    }

    // Update all files to new label
    if (contentUri.contains("content://vnd.smart.notebookplayer.local")) {
      // update tile
      if(FileUtils.isFileWithExtension(contentUri, ".pdf")) {
        MixPanelUtil.sendTileRenamed(context, "PDF");
      } else {
        MixPanelUtil.sendTileRenamed(context, "Notebook");
      }
      return updateFileToNewLabel(context, contentUri, newTileTitle, tileModel, "content://vnd.smart.notebookplayer.local", conflictCallback);
    }

    if (contentUri.contains("content://com.norletor.enw.kapp.whiteboard")) {
      if (newTileTitle.trim().isEmpty()) {
        printErrorAndRevert("WB/Acetate file name is blank - reverting.", mTilePresenter.getLabel(), isFolder);
        return getModifyErrorDisposable(conflictCallback);
      }

      // The kapp rename and the row update run on io. The result is MODIFY_SUCCESS only when the
      // rename succeeds and the row with the tile's shortcut id exists; any other case gives
      // MODIFY_ERROR.
      return Single.fromCallable(() -> {
        if (KappFileUtils.renameKappFile(newTileTitle, file)) {
          ShortcutDao dao = AppDatabase.getAppDatabase(null).shortcutDao();
          Shortcut shortcut = dao.getWithId(tileModel.getShortcutId());
          if (shortcut != null) {
            shortcut.name = newTileTitle;
            dao.updateShortcuts(shortcut);
            return ModifyEvent.MODIFY_SUCCESS;
          }
        }
        return ModifyEvent.MODIFY_ERROR;
      }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(event -> {
                if (event == ModifyEvent.MODIFY_SUCCESS) {
                  MixPanelUtil.sendTileRenamed(context, "Whiteboard");
                  // Only the model label is set here; updateTitleAndUrl is not called on this
                  // path.
                  mTilePresenter.getTileModel().setLabel(newTileTitle);
                }
                conflictCallback.call(event);
              });
    }

    // Update other file types to new label
    MixPanelUtil.sendTileRenamed(context, "Other");
    // With an empty prefix the URI is used unchanged as the file path.
    return updateFileToNewLabel(context, contentUri, newTileTitle, tileModel, "", conflictCallback);
  }

  private Disposable updateFileToNewLabel(final Context context, final String url, final String newTileTitle, final TileModel tile, final String conUrl, final Callback conflictCallback) {
    final File prev = new File(url.replace(conUrl, ""));
    final String filePath = prev.getParent() + File.separator + newTileTitle;
    final String uri = conUrl + prev.getParent() + File.separator + newTileTitle;
    // An unchanged URI means the same name, which is reported as MODIFY_ERROR rather than renamed.
    if (uri.equals(url)) {
      return getModifyErrorDisposable(conflictCallback);
    }

    // The rename runs on the calling thread. File.renameTo reports failure by returning false,
    // which becomes MODIFY_ERROR.
    if (prev.renameTo(new File(filePath))) {
      PreviewManager.getPreviewFileManager(null).renameNBPreviewImageFile(filePath, url.replace(conUrl, ""));

      // The presenter and the model are updated before the database write, which runs later on io.
      mTilePresenter.updateTitleAndUrl(newTileTitle, uri, false);
      tile.setPath(filePath);

      return Observable.fromCallable(() -> {
        long shortcutId;
        shortcutId = tile.getShortcutId();
        // A shortcut id of zero or less, or a missing row, skips the write but still reports
        // MODIFY_SUCCESS.
        if (shortcutId > 0) {
          Shortcut notebook = AppDatabase.getAppDatabase(context).shortcutDao().getWithId(shortcutId);
          if (notebook != null) {
            notebook.name = newTileTitle;
            notebook.path = filePath;
            notebook.uri = uri;
            AppDatabase.getAppDatabase(context).shortcutDao().updateShortcuts(notebook);
          }
        }
        return ModifyEvent.MODIFY_SUCCESS;
      }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(conflictCallback::call);
    } else {
      return getModifyErrorDisposable(conflictCallback);
    }
  }

  private Disposable updateWebTileToNewLabel(final Context context, final String newTileTitle, final String uri, final Callback conflictCallback) {
    MixPanelUtil.sendTileRenamed(context, "WebTiles");
    if ("".equals(newTileTitle)) {
      printErrorAndRevert("Other: label is blank - reverting.", mTilePresenter.getLabel(), false);
      return getModifyErrorDisposable(conflictCallback);
    }

    // the database update runs on the io thread
    Observable.fromCallable(() -> {
      // The row gets the presenter's current content URI, while the presenter is then updated with
      // the uri argument.
      updateShortcutByUser(mTilePresenter.getTileId(), newTileTitle, mTilePresenter.getContentUri());
      return true;
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();

    mTilePresenter.updateTitleAndUrl(newTileTitle, uri, false);
    if (mRelatedTilePresenter != null) {
      mRelatedTilePresenter.updateTitleAndUrl(newTileTitle, uri, false);
    }

    return getModifySuccessDisposable(conflictCallback);
  }

  /**
   * The shortcut id and path are read on the calling thread, before the work moves to io.
   */
  private Disposable renameDir(final Context context, final String newTileTitle, final Callback conflictCallback) {
    final long shortcutId = mTilePresenter.getShortcutId();
    final String currentPath = mTilePresenter.getPath();
    return Single.<Pair<ModifyEvent, String>>fromCallable(() -> {
      if (TextUtils.isEmpty(currentPath)) {
        return Pair.create(ModifyEvent.MODIFY_ERROR, null);
      }
      File dir = new File(currentPath);
      if (dir.isDirectory()) {
        File dest = new File(dir.getParent(), newTileTitle);
        // The case-insensitive comparison lets a case-only rename such as "Docs" to "docs" skip
        // the exists check, even where dest.exists() reports the folder itself.
        if (!dir.getName().equalsIgnoreCase(newTileTitle) && dest.exists()) {
          // name already taken by another entry
          return Pair.create(ModifyEvent.MODIFY_NAME_CONFLICT, null);
        }
        if (dir.renameTo(dest)) {
          // rename successfully
          String newFolderPath = dest.getAbsolutePath();
          // Order matters. The folder's own row is written first. Child rows are fixed next, by
          // listing the already renamed tree. Then previews are renamed, and the stored previous
          // folder is updated only if it pointed at the old path.
          updateDirAfterRename(shortcutId, dest);
          fixShortcutsAfterMoving(dir, dest);
          PreviewManager.getPreviewFileManager(null).renamePreviewsInFolder(dest);

          final HomeScreenPreferences preferences = HomeScreenPreferences.getInstance(context);
          if (Objects.equals(preferences.getPreviousFolder(), currentPath)) {
            preferences.setPreviousFolder(newFolderPath);
          }

          return Pair.create(ModifyEvent.MODIFY_SUCCESS, newFolderPath);
        }
      }
      return Pair.create(ModifyEvent.MODIFY_ERROR, null);
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pr -> {
              if (pr.first == ModifyEvent.MODIFY_NAME_CONFLICT) {
                // A conflict reverts the presenter to its current label.
                printErrorAndRevert("Folder name is blank - reverting.", mTilePresenter.getLabel(), true);
              } else if (pr.first == ModifyEvent.MODIFY_SUCCESS) {
                // everything ok, update UI
                String newFolderPath = pr.second;
                if (!TextUtils.isEmpty(newFolderPath)) {
                  mTilePresenter.setPath(pr.second);
                }
                // For folders the new title is passed as the URL as well.
                mTilePresenter.updateTitleAndUrl(newTileTitle, newTileTitle, true);
                MixPanelUtil.sendTileRenamed(context, "Folder");
              }
              conflictCallback.call(pr.first);
            });
  }

  private Disposable getModifyErrorDisposable(Callback conflictCallback) {
    return getSingleEvent(ModifyEvent.MODIFY_ERROR, conflictCallback);
  }

  private Disposable getModifySuccessDisposable(Callback conflictCallback) {
    return getSingleEvent(ModifyEvent.MODIFY_SUCCESS, conflictCallback);
  }

  private Disposable getModifyConflictDisposable(Callback conflictCallback) {
    return getSingleEvent(ModifyEvent.MODIFY_NAME_CONFLICT, conflictCallback);
  }

  /**
   * Emits the given event immediately and delivers it through the main-thread scheduler, not by
   * calling the callback directly.
   */
  private Disposable getSingleEvent(ModifyEvent event, Callback conflictCallback) {
    return Single.just(event)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(conflictCallback::call);
  }

  private void updateShortcut(String prev, String newName, String contentUri, Context context) {
    ContentValues values = new ContentValues();
    values.put("name", newName);
    values.put("uri", contentUri);
    ClientAPIFactory.getHomeScreenAPI(context).update(prev, values);
  }

  /**
   * Writes the name and URL for the row with this shortcut id through DbOperations.
   */
  private void updateShortcutByUser(long shortcutId, String newName, String contentUri) {
    DbOperations.updateWebAppOrShortcutNameAndUrlByUser(AppDatabase.getAppDatabase(null), shortcutId, newName, contentUri);
  }

  /**
   * Logs at debug level, then resets the presenter to oldTitle with its current content URI,
   * undoing the edited title shown on the tile.
   */
  private void printErrorAndRevert(String msg, String oldTitle, boolean isFolder) {
    Timber.d("Renaming file error: %s", msg);
    mTilePresenter.updateTitleAndUrl(oldTitle, mTilePresenter.getContentUri(), isFolder);
  }

  /**
   * Builds the row from the renamed folder: for dest "/sdcard/Work" the name is "Work", uri and
   * path are "/sdcard/Work", the type is folder and the modified time is now.
   */
  private static void updateDirAfterRename(long id, File newFolder) {
    ShortcutDao dao = AppDatabase.getAppDatabase(null).shortcutDao();
    String newPath = newFolder.getAbsolutePath();

    Shortcut sc = new Shortcut();
    sc.name = newFolder.getName();
    sc.id = id;
    sc.uri = newPath;
    sc.shortcutType = HomeScreenContract.ShortcutType.ST_FOLDER.getValue();
    sc.dateModified = System.currentTimeMillis();
    sc.path = newFolder.getAbsolutePath();
    dao.updateShortcuts(sc);
  }

  private static void fixShortcutsAfterMoving(final File prevDir, final File newDir) {
    ShortcutDao dao = AppDatabase.getAppDatabase(null).shortcutDao();

    // In a SQL LIKE pattern "%" matches any run of characters. Rows whose path lies inside the old
    // folder are returned, but the folder's own row, whose path has no trailing separator, is not.
    List<Shortcut> shortcuts = dao.getShortcutsByPath(prevDir.getAbsolutePath() + File.separator + "%");
    // Nothing stored under the old folder means no child rows need changing.
    if (shortcuts == null || shortcuts.isEmpty()) {
      return;
    }

    List<Shortcut> shortcutsToUpdate = new ArrayList<>();

    // Listed from newDir, because the folder is already renamed on disk.
    Set<File> fileTree = listFileTree(newDir);
    // Matching is by path. Each file under the new folder updates the fetched row whose path
    // equals the file's old location, then stops looking.
    for (File file : fileTree) {
      String newPath = file.getAbsolutePath();
      // Swaps the folder prefix: with prevDir "/s/Old" and newDir "/s/New", file "/s/New/a/b.nb"
      // gives suffix "/a/b.nb" and oldPath "/s/Old/a/b.nb".
      String oldPath = prevDir.getAbsolutePath() + newPath.substring(newDir.getAbsolutePath().length());
      for (Shortcut sc : shortcuts) {
        if (Objects.equals(oldPath, sc.path)) {
          sc.path = newPath;

          // re-create content uri
          if ("application/x-norletor-notebook".equals(sc.mimeType)) {
            // Notebook rows carry a provider URI, which is rebuilt from the new path.
            sc.uri = "content://vnd.smart.notebookplayer.local" + sc.path;
          }

          // update folder path
          if (sc.shortcutType == HomeScreenContract.ShortcutType.ST_FOLDER.getValue()) {
            // Folder rows keep uri equal to path, as updateDirAfterRename writes them.
            sc.uri = sc.path;
          }

          shortcutsToUpdate.add(sc);
          break;
        }
      }
    }

    // One batch write. Rows whose old path matches no entry found in the new tree keep their old
    // path.
    dao.updateShortcuts(shortcutsToUpdate);
  }

  /**
   * Recursively collects every entry below dir, not dir itself. Hidden entries are added but not
   * descended into. An unreadable directory, where listFiles returns null, contributes an empty
   * set. Recursion depth follows folder nesting depth.
   */
  private static Set<File> listFileTree(File dir) throws StackOverflowError {
    Set<File> fileTree = new HashSet<>();

    File[] listFiles = dir.listFiles();
    if (listFiles == null) {
      return fileTree;
    }

    for (File entry : listFiles) {
      fileTree.add(entry);
      if (entry.isFile() || entry.isHidden()) continue;
      fileTree.addAll(listFileTree(entry));
    }
    return fileTree;
  }

  private static boolean hasFileConflicts(final TileModel tileModel, final String tileName, final File currDir) {
    //checks if we renaming file to same name
    String path = tileModel.getPath();

    // Renaming to the current label, compared case-insensitively, is not a conflict when the path
    // contains currDir's path: "Plan" to "plan" passes here.
    if (!TextUtils.isEmpty(path) && tileName.equalsIgnoreCase(tileModel.getLabel()) && path.contains(currDir.getPath())) {
      return false;
    }

    //check if existing file having same name in this folder
    boolean isKappLink = KappFilesHelper.isKappFile(tileModel.getContentUri());
    // Names are compared lowercased and trimmed. For example, "notes.pdf " clashes with an
    // existing "Notes.PDF".
    String normalizedTileName = tileName.toLowerCase().trim();
    File[] files = currDir.listFiles();
    if (files != null) {
      for (File f : files) {
        // For tiles whose content URI is a kapp file, subdirectories are not compared.
        if (isKappLink && f.isDirectory()) {
          continue; // not checking folder with kapp file names
        }

        if (Objects.equals(normalizedTileName, f.getName().toLowerCase().trim())) {
          return true;
        }
      }
    }

    //check if KApp file having same name in this folder
    List<String> kappFileNames = KappFileUtils.getKappFilesFromDir(currDir);
    // Kapp file names count as conflicts only when the tile being renamed is not a folder.
    boolean isNotFolder = tileModel.getTileType() != TileModel.TileType.FOLDER;
    for (String kappName : kappFileNames) {
      if (Objects.equals(normalizedTileName, kappName.toLowerCase().trim()) && isNotFolder) {
        return true;
      }
    }

    return false;
  }

  /**
   * Sends the new title through the file manager with a token. An HTTP-unauthorized error is
   * retried once, which resubscribes to the token source. If it still fails, an unauthorized error
   * asks the user to sign back in. Any error is logged and becomes false, which maps to
   * MODIFY_ERROR. On success the local row's name is updated when its id is positive and the row
   * exists.
   */
  private Disposable updateSLSTileToNewLabel(final Context context, final String newTileTitle, final String uri, final Callback conflictCallback, final boolean isFolder) {
    MixPanelUtil.sendTileRenamed(context, "SLSTiles");
    String csId = FileUtils.getCsIdFromPath(uri);
    if ("".equals(newTileTitle)) {
      printErrorAndRevert("Other: label is blank - reverting.", mTilePresenter.getLabel(), isFolder);
      return getModifyErrorDisposable(conflictCallback);
    }

    IFileManager fileManager = SharedFileManager.getInstance(context);
    SmartIdDynamicClient smartId = new SmartIdDynamicClient(context);

    return smartId.getTokenSource()
            .flatMapCompletable(token -> fileManager.updateSLSTitle(token, csId, newTileTitle))
            .retry(1, ThrowableExtensionKt::isHttpUnauthorized)
            .doOnError(throwable -> {
              if (ThrowableExtensionKt.isHttpUnauthorized(throwable)) {
                smartId.showSignBackIn(null);
              }

              Timber.e(throwable, "Exception updating sls file title.");
            })
            .toSingleDefault(true)
            .onErrorReturnItem(false)
            .map(success -> {
              if (success) {
                long shortcutId = mTilePresenter.getShortcutId();
                if (shortcutId > 0) {
                  Shortcut notebook = AppDatabase.getAppDatabase(context).shortcutDao().getWithId(shortcutId);
                  if (notebook != null) {
                    notebook.name = newTileTitle;
                    AppDatabase.getAppDatabase(context).shortcutDao().updateShortcuts(notebook);
                  }
                }
                return ModifyEvent.MODIFY_SUCCESS;
              } else {
                return ModifyEvent.MODIFY_ERROR;
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(modifyEvent -> {
              // Runs for both outcomes, so the presenter shows newTileTitle even when the event is
              // MODIFY_ERROR.
              mTilePresenter.updateTitleAndUrl(newTileTitle, uri, isFolder);
              conflictCallback.call(modifyEvent);
            });
  }


  /**
   * Checks in the same order as updateTileTitle: length first, then blank or leading dot, and
   * otherwise "exists". So a 300-char name starting with "." gets the char-limit message. With a
   * null context the fixed English text is returned. tileName must be non-null otherwise.
   */
  public static String getWarningMessage(final Context context, TileModel.TileType type, String tileName) {
    String warningMessage = "Something went wrong. Please try again.";
    if (context == null) {
      return warningMessage;
    }

    boolean isFolder = type == TileModel.TileType.FOLDER;
    if (isFolder) {
      if (tileName.length() > TILE_TITLE_CHAR_LIMIT) {
        warningMessage = context.getString(R.string.warning_folder_name_exceeded_char_limit, TILE_TITLE_CHAR_LIMIT);
      } else if (Strings.isEmptyOrWhitespace(tileName) || tileName.startsWith(Constants.DOT)) {
        warningMessage = context.getString(R.string.warning_folder_name_invalid);
      } else {
        warningMessage = context.getString(R.string.warning_folder_name_exists);
      }
    } else {
      if (tileName.length() > TILE_TITLE_CHAR_LIMIT) {
        warningMessage = context.getString(R.string.warning_file_name_exceeded_char_limit, TILE_TITLE_CHAR_LIMIT);
      } else if (Strings.isEmptyOrWhitespace(tileName) || tileName.startsWith(Constants.DOT)) {
        warningMessage = context.getString(R.string.warning_file_name_invalid);
      } else {
        warningMessage = context.getString(R.string.warning_file_name_exists);
      }
    }

    return warningMessage;
  }
}

/*
 * Declares the shortcut queries, updates and deletes as abstract methods, and adds concrete
 * helpers that combine them to keep shortcut rows in step with file renames, moves, conversions
 * and deletions. Most helpers follow the same steps: look up a row or rows, change fields on the
 * returned `Shortcut` objects, then write them back with `updateShortcuts` or delete them by
 * collected paths or uris. Pattern arguments are built by appending `%` or `_%` to a prefix. Each
 * helper issues its calls one after another, with no enclosing transaction shown here.
 */
package com.norletor.homescreen.provider.database;

import android.net.Uri;

import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ShortcutDao {
    public abstract List<Shortcut> getAll();

    public abstract List<Shortcut> getShortcutsByType(int shortcutType);

    public abstract List<Shortcut> getAllNotebookShortcuts();

    public abstract List<Shortcut> getShortcutsByPath(String pathPattern);

    public abstract List<Shortcut> getShortcutsByUri(String uriPattern);

    public abstract List<Shortcut> getAllFilesShortcuts();

    public abstract List<Shortcut> getNativeApps();

    public abstract List<Shortcut> getWebApps();

    public abstract List<Shortcut> getChromboxApps(long userRef);

    public abstract List<Shortcut> getRemoteNotebookShortcuts();

    public abstract List<Long> getAllWebContentIds();

    public abstract List<Long> getAllAppsIds();

    public abstract List<Long> getAllChromeboxIds();

    public abstract void updateAppShortcutVisibility(final String appPackage, boolean disabled);

    public abstract void updateExtraShortcutDataVisibilityById(boolean disabled, List<Long> ids);

    public abstract void updateName(long id, String name, long nameEditedByUser);

    public abstract void updateName(long id, String name);

    public abstract void updateKappName(String name, String path);

    public abstract int updateShortcuts(Shortcut... shortcuts);

    public abstract void delete(Shortcut shortcut);

    public abstract Shortcut getWithId(long id);

    public abstract Shortcut getWithContentServiceId(String contentServiceId);

    public abstract Shortcut getWebAppWithViewAction(String viewActionUri);

    public abstract List<Long> getAllShortcutsIdsInSection(long shortcutType, long sectionId);

    public abstract Shortcut getWithUri(String uri);

    public abstract Shortcut getWithUriCaseInsensitive(String uri);

    public abstract Shortcut getWithAppType(String appPackage, int type);

    public abstract Shortcut getWithPath(String path);

    public abstract Shortcut getShortcut(String uri, String name, String path);

    public abstract void deleteByIdAndType(long shortcutType, int uri);

    public abstract void deleteByIds(List<Long> ids);

    public abstract void deleteShortcutsBySection(long sectionId);

    public abstract void deleteAllShortcuts(List<String> uri);

    public abstract void deleteAllShortcutsByPath(List<String> paths);

    public abstract void deleteShortcutsByUriPart(String uriPart);

    public abstract void deleteByPackageAndType(String appPackage);

    public abstract long insert(Shortcut shortcut);

    public abstract boolean canHaveFavoriteIcon(long id);

    public abstract long getLargestId();

    public void deleteSubItems(final String rootFolderUri) {
        // Read as LIKE wildcards, `_%` needs at least one character after the root, so a row whose
        // path equals the root itself is not matched. The uri pattern uses only `%` and so also
        // matches the root uri.
        List<Shortcut> localFiles = getShortcutsByPath(rootFolderUri + "_%");
        List<Shortcut> csFiles = getShortcutsByUri(rootFolderUri + "%");

        List<String> paths = new ArrayList<>(localFiles.size());
        List<String> uris = new ArrayList<>(csFiles.size());

        for (Shortcut shortcut : localFiles) {
            paths.add(shortcut.path);
        }
        // Deletion by path runs before deletion by uri. Either list may be empty and is still
        // passed on.
        deleteAllShortcutsByPath(paths);

        for (Shortcut shortcut : csFiles) {
            uris.add(shortcut.uri);
        }
        deleteAllShortcuts(uris);
    }

    public abstract int deleteWithId(final long id);

    public abstract int updateShortcuts(List<Shortcut> shortcuts);

    public abstract int delete(List<Shortcut> shortcuts);

    public void convertLocalToContentServicesShortcut(final String absoluteLocalPath,
                                                      final String csId) {
        final Shortcut localShortcut = getWithUri(
                "content://vnd.smart.notebookplayer.local" + absoluteLocalPath);
        if (localShortcut != null) {
            localShortcut.appPackage = null;
            // Turns the local row into a content-services row: the package is cleared, the
            // extension is stripped from the name, and both path and uri are keyed by `csId`. If
            // no local row exists, nothing happens.
            localShortcut.name = FileUtils.getFileNameWithoutExtension(localShortcut.name);
            localShortcut.path = csId;
            localShortcut.uri = "content://vnd.smart.notebookplayer.cs/" + csId;
            updateShortcuts(localShortcut);
        }
    }

    public long updateShortcut(final String oldPath, final String newPath) {
        // For example, old path `/a/b.nb` and new path `/a/c.nb` give the names `b.nb` and `c.nb`.
        // The lookup then wants a uri ending in `/a/b.nb`, the name `b.nb` and the path `/a/b.nb`.
        String oldName = Uri.parse(oldPath).getLastPathSegment();
        String newName = Uri.parse(newPath).getLastPathSegment();

        Shortcut shortcut = getShortcut("%" + oldPath, oldName, oldPath);
        if (shortcut == null) {
            // Returns 0 when no row matches, and otherwise the count that `updateShortcuts`
            // reports.
            return 0;
        }
        shortcut.name = newName;
        shortcut.path = newPath;
        // `String.replace` rewrites every occurrence of the old path within the uri, not just its
        // end.
        shortcut.uri = shortcut.uri.replace(oldPath, newPath);
        return updateShortcuts(shortcut);
    }

    public void updateFolderShortcutPath(final String oldPath, final String newPath,
                                         final String destinationPath) {
        Shortcut shortcut = getWithPath(oldPath);
        // Only a folder-type row has its own path changed, but the sub-folder pass below runs
        // whether or not that row was found.
        if (shortcut != null && shortcut.shortcutType == HomeScreenContract.ShortcutType.ST_FOLDER.getValue()) {
            shortcut.path = newPath;
            updateShortcuts(shortcut);
        }
        updateSubFoldersShortcutPath(oldPath, destinationPath);
    }

    private void updateSubFoldersShortcutPath(final String oldPath, final String destinationPath) {
        // A null destination means the sub-folders are moved under the content-services root uri.
        String newUri = destinationPath == null ? "content://vnd.smart.notebookplayer.cs" :
                destinationPath;
        String targetCsid = FileUtils.getCsIdFromPath(oldPath);
        // Prefix before the content services id that gets replaced by the destination
        String regex = oldPath.substring(0, oldPath.indexOf(targetCsid) - 1);

        List<Shortcut> subShortcuts = getShortcutsByPath(oldPath + "_%");
        for (Shortcut sub : subShortcuts) {
            if (sub.shortcutType == HomeScreenContract.ShortcutType.ST_FOLDER.getValue() && sub.path != null) {
                // For example, if the csid of `root/F1` is `F1`, the prefix is `root` and the sub
                // path `root/F1/F2` becomes the new uri followed by `/F1/F2`. Only folder rows
                // with a path are rewritten, so file rows under the folder are left unchanged.
                sub.path = newUri + sub.path.substring(regex.length());
                updateShortcuts(sub);
            }
        }
    }

    private static final String KAPP_URI = "content://com.norletor.enw.kapp.whiteboard/entries";

    void updateKappShortcut(final String oldPath, final String newPath) {
        // Matches on the entries uri prefix, on the name taken from the meta file of the new path,
        // and on the old path. The path therefore moves only when that name is already stored on
        // the row.
        Shortcut shortcut = getShortcut(KAPP_URI + "%",
                KappFilesHelper.getFileName(KappFilesHelper.getMetaFile(new File(newPath))), oldPath);
        if (shortcut != null) {
            shortcut.path = newPath;
            updateShortcuts(shortcut);
        }
    }

    public abstract void updateNameAndUrlByUser(long id, String name, String uri, String previewUri, long userId, boolean newNameUsed);

    public void removeInvalidShortcuts() {
        List<String> shortcutsToRemove = new ArrayList<>();
        for (Shortcut shortcut : getAllFilesShortcuts()) {
            // A row is removed only when it has a path, its uri is local, and no file exists at
            // that path. The uri, not the id, is collected as the delete key.
            if (shortcut.path != null && FileUtils.isLocalFile(shortcut.uri)
                    && !(new File(shortcut.path)).exists()) {
                shortcutsToRemove.add(shortcut.uri);
            }
        }
        // Skips the delete call entirely when no shortcut is stale.
        if (!shortcutsToRemove.isEmpty()) {
            deleteAllShortcuts(shortcutsToRemove);
        }
    }
}

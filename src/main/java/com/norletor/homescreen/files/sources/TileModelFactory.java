/*
 * Builds TileModel objects for local files, folders, Kapp entries and remote content-service
 * files. Callers first set the section ID and icon flags through the chained setters, and every
 * tile built afterwards carries them, so the factory holds state shared across all the tiles it
 * makes. Each builder fills in the label, IDs, URIs, type and visuals, then ends with
 * setIdAndFavorited, which looks up a saved shortcut by content URI in the database to attach its
 * ID and favourite state.
 */
package com.norletor.homescreen.files.sources;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.norletor.commonframework.SMARTDirs;
import com.norletor.filemanager.FileType;
import com.norletor.homescreen.R;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.Utils;

import java.io.File;

public class TileModelFactory {

    private final String TAG = TileModelFactory.class.getSimpleName();
    private final AppDatabase mDatabase;
    private final IAccessManager mAccessManager;
    /**
     * Copied into every tile as its section ID; it stays 0 until setSectionId is called.
     */
    private long mSectionId = 0L;
    private boolean mNeedsFavoriteIcon = true;
    private boolean mNeedsFavoriteIconEditMode = true;
    private boolean mNeedsDeleteIcon = false;

    public TileModelFactory(AppDatabase database, IAccessManager accessManager) {
        mDatabase = database;
        mAccessManager = accessManager;
    }

    /**
     * Each setter returns this, so calls can be chained before tiles are built.
     */
    public TileModelFactory setSectionId(long sectionId) {
        mSectionId = sectionId;
        return this;
    }

    TileModelFactory setNeedsFavoriteIcon(boolean needsIcon) {
        mNeedsFavoriteIcon = needsIcon;
        return this;
    }

    TileModelFactory setNeedsFavoriteIconEditMode(boolean needsIconEditMode) {
        mNeedsFavoriteIconEditMode = needsIconEditMode;
        return this;
    }

    TileModelFactory setNeedsDeleteIcon(boolean needsDeleteIcon) {
        mNeedsDeleteIcon = needsDeleteIcon;
        return this;
    }

    public TileModel tileModelFromLocalFile(@NonNull final File pathname, long index) {
        return tileModelFromLocalFileHelper(pathname, index, true);
    }

    /**
     * With notebookFilesOnly true, plain files are treated as notebook or PDF documents; with
     * false, they get a MIME-typed generic tile. Directories ignore the flag.
     */
    private TileModel tileModelFromLocalFileHelper(@NonNull final File pathname, long index, boolean notebookFilesOnly) {
        TileModel tile = new TileModel();
        tile.setLabel(pathname.getName());
        tile.setSectionId(mSectionId);
        tile.setTileId(index);
        // Favourite-icon rules depend on location. Files outside the known board, shared,
        // downloads and temp directories count as USB and get no favourite icons. Files in the
        // user temp directory get one plus an upload state. All other files use the factory's
        // flags.
        if (isFileFromUsb(pathname)) {
            tile.setNeedFavoriteIcon(false);
            tile.setNeedFavoriteIconInEditMode(false);
        } else if (FileUtils.isFileFromUserTempDir(pathname.getAbsolutePath())) {
            tile.setNeedFavoriteIcon(true);
            // A failed upload shows no content-services state. Otherwise, a lock owned or
            // requested through the access manager means the upload is running, and no lock means
            // it is still pending.
            if (Utils.isFileUploadFailed(pathname)) {
                tile.setContentServicesState(TileModel.ContentServicesState.NONE);
            } else {
                tile.setContentServicesState(mAccessManager.isOwnedOrRequestedLock(pathname.getPath()) ?
                        TileModel.ContentServicesState.UPLOAD_IN_PROGRESS : TileModel.ContentServicesState.UPLOAD_PENDING);
            }
        } else {
            tile.setNeedFavoriteIcon(mNeedsFavoriteIcon);
            tile.setNeedFavoriteIconInEditMode(mNeedsFavoriteIconEditMode);
        }
        tile.setNeedDeleteIcon(mNeedsDeleteIcon);
        tile.setModifiedDate(pathname.lastModified());
        tile.setCanEditLabel(true);
        tile.setPath(pathname.getPath());
        if (pathname.isDirectory()) {
            buildDirectoryTileModel(tile, pathname);
        } else {
            if (notebookFilesOnly) {
                setTileToNotebookFile(tile, pathname);
            } else {
                setTileToOtherFile(tile, pathname);
            }
        }
        // This must run last, once the content URI is final, because the shortcut lookup is keyed
        // on it.
        setIdAndFavorited(tile);
        return tile;
    }

    private void setTileToNotebookFile(final TileModel tile, final File pathname) {
        String path = Uri.fromFile(pathname).getPath();
        String uri = "content://vnd.smart.notebookplayer.local" + path;
        tile.setContentUri(uri);
        tile.setAppUri("application/x-norletor-notebook");
        tile.setTileType(TileModel.TileType.SHORTCUT);
        if (Utils.endsWithPdf(uri)) {
            tile.setTileBgColorRes(R.color.default_pdf_bg_color);
            tile.setFaviconRes(R.drawable.ic_pdf_favicon);
            tile.setIsUsingDefaultPreview(true);
            tile.setThumbnailResId(R.drawable.ic_empty_tile);
            tile.setIsUsingDefaultFileIcon(true);
        } else {
            tile.setTileBgColorRes(R.color.default_notebook_bg_color);
            tile.setFaviconRes(R.drawable.ic_nbp_favicon);
            File previewImg = PreviewManager.getPreviewFileManager(null).getSupportedPreviewImageFile(path);
            // The stored preview is used only if it is newer than the notebook, so an edited file
            // falls back to the empty-tile placeholder until a fresh preview exists.
            if (previewImg.exists() && (previewImg.lastModified() > pathname.lastModified())) {
                String thumb = "file://" + previewImg.getAbsolutePath();
                tile.setThumbnailBitmapUri(thumb);
            } else {
                tile.setIsUsingDefaultPreview(true);
                tile.setThumbnailResId(R.drawable.ic_empty_tile);
                tile.setIsUsingDefaultFileIcon(true);
            }
        }
    }

    private void setTileToOtherFile(final TileModel tile, final File pathname) {
        String path = Uri.fromFile(pathname).getPath();
        // Unlike notebook tiles, the content URI here is just the file path, so shortcut lookups
        // match on the bare path.
        tile.setContentUri(path);
        String mimeType = FileUtils.getMimeType(pathname.toString());
        tile.setIsUsingDefaultFileIcon(true);
        tile.setAppUri(mimeType);
        tile.setTileType(TileModel.TileType.SHORTCUT);

        tile.setFaviconRes(R.drawable.ic_no_thumbnail_small_white);
        tile.setTileBgColorRes(R.color.file_icon_fill_color);
        // Any MIME type containing "image/" shows the file itself as its thumbnail; a null type
        // takes the generic placeholder branch.
        if (mimeType != null && mimeType.contains("image/")) {
            tile.setThumbnailBitmapUri("file://" + path);
            tile.setTileBgColorRes(R.color.default_image_app_bg_color);
            tile.setFaviconRes(R.drawable.ic_imagefile_icon);
            tile.setIsUsingDefaultFileIcon(false);
        } else {
            tile.setIsUsingDefaultPreview(true);
            tile.setThumbnailResId(R.drawable.ic_empty_tile);
        }
    }

    public TileModel tileModelFromOtherLocalFile(@NonNull final File pathname, long index) {
        return tileModelFromLocalFileHelper(pathname, index, false);
    }

    public TileModel getTileModelFromKappFile(@NonNull final File dir, @NonNull final File pathname, long index) {
        // An index of -1 yields null instead of a tile.
        if (index != -1) {
            TileModel tile = new TileModel();
            File png = KappFilesHelper.getThumbFile(dir);
            File notebook = KappFilesHelper.getContentFile(dir);
            String metaExt = KappFilesHelper.getMetaFileExtension(pathname);

            String label = KappFilesHelper.getFileName(pathname);
            // KappFilesHelper derives the entry ID from the directory name, and that ID becomes
            // the last segment of the content URI, after Constants.SEPARATOR.
            long id = KappFilesHelper.getId(dir.getName());
            tile.setSectionId(mSectionId);
            tile.setTileId(index);
            tile.setIsUsingDefaultPreview(true);
            tile.setCanEditLabel(true);
            tile.setLabel(label);
            tile.setTileType(TileModel.TileType.SHORTCUT);
            tile.setContentUri("content://com.norletor.enw.kapp.whiteboard/entries" + Constants.SEPARATOR + id);
            tile.setAppUri("vnd.smart.kapp.lobby.whiteboard/kapp-keyframe" + Constants.SEPARATOR + metaExt);
            tile.setNeedFavoriteIcon(mNeedsFavoriteIcon);
            tile.setNeedFavoriteIconInEditMode(mNeedsFavoriteIconEditMode);
            tile.setNeedDeleteIcon(mNeedsDeleteIcon);
            // The tile path is the entry's directory, not the meta file itself.
            tile.setPath(dir.getPath());
            tile.setTileBgColorRes(R.color.default_kapp_icon_bg_color);
            tile.setFaviconRes(R.drawable.ic_kapp_favicon);
            // Thumbnail and modified date are set only when the helper finds the thumbnail and
            // content files; otherwise they are left unset here.
            if (png != null) {
                tile.setThumbnailBitmapUri(Uri.fromFile(png).toString());
            }
            if (notebook != null) {
                tile.setModifiedDate(notebook.lastModified());
            }
            setIdAndFavorited(tile);
            return tile;
        } else {
            return null;
        }
    }

    private void buildDirectoryTileModel(@NonNull TileModel tile, @NonNull File folder) {
        tile.setContentUri(Uri.fromFile(folder).getPath());
        tile.setTileType(TileModel.TileType.FOLDER);
        tile.setPath(folder.getPath());
    }

    private void setIdAndFavorited(TileModel tile) {
        Shortcut shortcut = mDatabase.shortcutDao().getWithUri(tile.getContentUri());
        if (shortcut != null) {
            tile.setShortcutId(shortcut.id);
            tile.setFavorited(DbOperations.isItemFavorited(mDatabase, shortcut.id));
        }
    }

    private boolean isFileFromUsb(File file) {
        String filePath = file.getAbsolutePath();
        // A path counts as USB when it starts with none of the four SMART board, shared, downloads
        // or temp directories; a file under the downloads directory, for example, is not USB.
        return !filePath.startsWith(SMARTDirs.getSMARTBoardFilesDir())
                && !filePath.startsWith(SMARTDirs.getSMARTSharedFilesDir())
                && !filePath.startsWith(Constants.getDownloadsDir())
                && !filePath.startsWith(SMARTDirs.getSMARTBoardTempDir());
    }

    public TileModel tileModelFromRemoteFile(@NonNull final String csId, @NonNull final String label,
                                             @NonNull final String path, long modified, long index,
                                             @NonNull final String csPreviewUrl, FileType fileType) {
        TileModel tile = new TileModel();
        tile.setLabel(label);
        tile.setSectionId(mSectionId);
        tile.setTileId(index);
        tile.setNeedDeleteIcon(false);
        tile.setModifiedDate(modified);
        tile.setCanEditLabel(true);
        tile.setPath(path);
        // Remote tiles are addressed by their content-service ID under a fixed authority, so files
        // and folders share this URI form.
        tile.setContentUri("content://vnd.smart.notebookplayer.cs/" + csId);
        tile.setAppUri("application/x-norletor-notebook");
        if (fileType == FileType.DIRECTORY) {
            tile.setTileType(TileModel.TileType.FOLDER);
        } else {
            tile.setTileType(TileModel.TileType.SHORTCUT);
        }
        tile.setTileBgColorRes(R.color.default_other_apps_bg_color);
        tile.setFaviconRes(R.drawable.ic_lumio_file_favicon);
        tile.setNeedFavoriteIcon(true);
        tile.setNeedFavoriteIconInEditMode(true);
        // These defaults of no shortcut and not favourited are replaced by setIdAndFavorited when
        // a shortcut with this content URI exists.
        tile.setShortcutId(0L);
        tile.setFavorited(false);
        tile.setCsPreviewUrl(csPreviewUrl);
        setIdAndFavorited(tile);
        return tile;
    }

}

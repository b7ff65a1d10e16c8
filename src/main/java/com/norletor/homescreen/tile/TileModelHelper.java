/*
 * Sets content-service fields on a TileModel from outside the model. updateContentServicesState
 * acts only on folder and shortcut tiles. It picks a state from the tile's content URI, online
 * status, the upload result of the file and the access manager's lock, and it can also change the
 * label-edit flags. updateContentServicesId points a tile at a content-service URI and resets its
 * icons and colors. The freemium config is optional; until setFreemiumConfig is called, the
 * file-count limit is never applied.
 */
package com.norletor.homescreen.tile;

import com.norletor.homescreen.R;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.personalization.FreemiumConfig;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;

import java.io.File;

/**
 * This class provides any helper functions needed to deal with TileModel, that should
 * not be implemented in the data model class itself.
 */
public class TileModelHelper {
    private IAccessManager mAccessManager;

    private FreemiumConfig mFreemiumConfig = null;

    public TileModelHelper(IAccessManager AccessManager) {
        mAccessManager = AccessManager;
    }

    /**
     * isOnline is unboxed inside each branch, so passing null throws NullPointerException once a
     * content-service or temp-directory tile reaches it.
     */
    public void updateContentServicesState(TileModel model, Boolean isOnline) {
        boolean isFolderTile = model.getTileType() == TileModel.TileType.FOLDER;
        boolean isShortcutTile = model.getTileType() == TileModel.TileType.SHORTCUT;

        if (!(isShortcutTile || isFolderTile)) {
            return;
        }

        if (FileUtils.isFileFromCS(model.getContentUri())) {
            if (isOnline) {
                model.setContentServicesState(TileModel.ContentServicesState.NONE);
            } else {
                model.setContentServicesState(TileModel.ContentServicesState.DISABLED);
            }
            // Tiles in the recent section keep their label-edit flags whatever the online state
            // is.
            if (DatabaseInitializer.RECENT_SECTION_ID != model.getSectionId()) {
                model.setCanEditLabel(isOnline);
                model.setCanTouchLabelToEdit(isOnline);
            }
        } else if (FileUtils.isFileFromUserTempDir(model.getContentUri())) {
            // Non-folder files in the user temp directory are marked as pending or in-progress uploads
            if (!isFolderTile) {
                // A null path becomes an empty File path instead of throwing.
                String path = model.getPath() != null ? model.getPath() : "";
                File file = new File(path);
                boolean result = Utils.isFileUploadFailed(file);

                // Being offline or having a failed upload both give NONE, so no upload badge is
                // shown.
                if (isOnline && !result) {
                    // With freemium or expired use and more than 20 files (for example 21), the
                    // upload state is suppressed and set to NONE; exactly 20 files still falls
                    // through to the lock check.
                    if (mFreemiumConfig != null && mFreemiumConfig.isFreemiumOrExpired && mFreemiumConfig.getTotalFiles() > 20) {
                        model.setContentServicesState(
                                TileModel.ContentServicesState.NONE);
                    } else {
                        // A lock that is owned or requested on the path means the upload is
                        // running; otherwise it is only queued.
                        model.setContentServicesState(
                                mAccessManager.isOwnedOrRequestedLock(path)
                                        ? TileModel.ContentServicesState.UPLOAD_IN_PROGRESS
                                        : TileModel.ContentServicesState.UPLOAD_PENDING);
                    }
                } else {
                    model.setContentServicesState(TileModel.ContentServicesState.NONE);
                }
            }
        }
    }

    public void setFreemiumConfig(FreemiumConfig freemiumConfig) {
        this.mFreemiumConfig = freemiumConfig;
    }

    public void updateContentServicesId(final TileModel tileModel, final String csUriId) {
        // Every section except favorites counts as a download, and this value controls both
        // favorite-icon flags below.
        boolean isDownload = tileModel.getSectionId() != DatabaseInitializer.FAVORITES_SECTION_ID;

        // Content URI and path get the same content-service URI, so equals and hashCode now depend
        // on csUriId and the label with its extension removed.
        tileModel.setContentUri("content://vnd.smart.notebookplayer.cs/" + csUriId);
        tileModel.setLabel(FileUtils.getFileNameWithoutExtension(tileModel.getLabel()));
        tileModel.setPath("content://vnd.smart.notebookplayer.cs/" + csUriId);

        tileModel.setContentServicesState(TileModel.ContentServicesState.NONE);
        tileModel.setNeedFavoriteIcon(isDownload);
        tileModel.setNeedFavoriteIconInEditMode(isDownload);

        tileModel.setTileBgColorRes(R.color.default_other_apps_bg_color);
        tileModel.setFaviconRes(R.drawable.ic_lumio_file_favicon);
    }
}

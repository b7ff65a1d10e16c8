/*
 * Turns a selection of tiles into a delete flow. Non-deletable tiles are dropped and a warning
 * message is picked from the counts. The dialog service then shows either a confirm dialog, when
 * app tiles are present, or a 5-second undo toast directly. The undo toast hides the tiles at once
 * through the view callback. Tiles are reported for removal only when the toast is dismissed
 * without Undo; otherwise undoClicked is reported. The view callback is optional, and every call
 * to it is skipped while it is null.
 */
package com.norletor.homescreen.apps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseArray;

import com.norletor.homescreen.R;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.dialog.InteractiveToastParameters;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class DeleteDialogsController {

    private final Resources resources;

    private final IDialogService mDialogService;

    /**
     * Implemented by the view that owns the tiles: hideSelectedTiles is a provisional hide,
     * removeClicked commits the deletion and undoClicked reverts it.
     */
    interface DeleteUndoViewCallback {

        void removeClicked(final List<TileModel> tiles);

        void undoClicked();

        void hideSelectedTiles(final List<TileModel> tiles);
    }

    private DeleteUndoViewCallback mDeleteUndoViewCallback;

    DeleteDialogsController(Context context, IDialogService dialogService) {
        resources = context.getResources();
        mDialogService = dialogService;
    }

    void setDeleteUndoViewCallback(DeleteUndoViewCallback callback) {
        mDeleteUndoViewCallback = callback;
    }

    /**
     * Example: three tiles, one not deletable, one APP and one WEBAPP give notDeletableTiles 1,
     * the extended message with count 2, and the confirm dialog for the two remaining tiles.
     * Deletable tiles of other types stay in the list but are not counted, so a selection with no
     * APP or WEBAPP tile shows nothing.
     */
    void prepareDeletingDialogs(List<TileModel> tiles) {
        // Works on a copy so that removing non-deletable tiles does not change the caller's list.
        List<TileModel> customTilesTiles = new ArrayList<>(tiles);
        int nativeTiles = 0;
        int websiteTiles = 0;
        int notDeletableTiles = 0;
        String message;

        for (Iterator<TileModel> iterator = customTilesTiles.iterator(); iterator.hasNext(); ) {
            TileModel tile = iterator.next();
            if (!tile.canDelete()) {
                notDeletableTiles += 1;
                iterator.remove();
            } else {
                if (tile.getTileType() == TileModel.TileType.APP) {
                    nativeTiles++;
                } else if (tile.getTileType() == TileModel.TileType.WEBAPP) {
                    websiteTiles++;
                }
            }
        }
        // The extended message gets only the count of deletable APP and WEBAPP tiles; the
        // single-tile message names the tile by its label.
        if (notDeletableTiles > 0) {
            message = resources.getString(R.string.warning_deleted_apps_extended, nativeTiles+websiteTiles);
        } else if (customTilesTiles.size() == 1) {
            String tileName = customTilesTiles.get(0).getLabel();
            message = resources.getString(R.string.warning_deleted_with_period, tileName);
        } else {
            message = resources.getString(R.string.warning_deleted_apps, customTilesTiles.size());
        }
        // App tiles take precedence: a mixed selection goes through the confirm dialog, whose
        // positive button leads to the same undo toast that web-app-only selections get.
        if (nativeTiles > 0) {
            showNativeAppsConfirmDialog(customTilesTiles, message);
        } else if (websiteTiles > 0) {
            showUndoToast(customTilesTiles, message);
        }

    }

    // ============================= PRIVATE METHODS ===================================================================

    private void showNativeAppsConfirmDialog(
            final List<TileModel> tilesToDelete, final String message) {
        mDialogService.showDialog(createNativeAppsConfirmDialogParams(), new DialogCallback() {
            @Override
            public void onButtonClicked(int index, SparseArray<String> result) {
                super.onButtonClicked(index, result);
                // Any button other than positive, here Cancel, just dismisses the dialog and
                // leaves the tiles unchanged.
                if (index == DialogInterface.BUTTON_POSITIVE) {
                    showUndoToast(tilesToDelete, message);
                } else {
                    mDialogService.dismiss();
                }
            }
        });
    }

    private void showUndoToast(final List<TileModel> tilesToDelete, final String message) {

        mDialogService.showInteractiveToast(createUndoToastParams(message), new DialogCallback() {
            // Set only by the Undo button, so the later dismissal does not commit the deletion.
            private boolean mUndoDelete = false;

            @Override
            public void onButtonClicked(int index, SparseArray<String> result) {
                mUndoDelete = true;
                if (mDeleteUndoViewCallback != null) {
                    mDeleteUndoViewCallback.undoClicked();
                }
            }

            @Override
            public void onDialogDismissed() {
                if (!mUndoDelete && mDeleteUndoViewCallback != null) {
                    mDeleteUndoViewCallback.removeClicked(tilesToDelete);
                }
            }
        });

        // Hiding happens right away, before the user decides; removal or undo then follows from
        // the toast callbacks above.
        notifyHideApps(tilesToDelete);
    }

    /**
     * The toast is set to dismiss after 5000 ms; if the service reports that through
     * onDialogDismissed, the timeout counts as accepting the deletion.
     */
    private InteractiveToastParameters createUndoToastParams(String message) {
        return (InteractiveToastParameters) ((InteractiveToastParameters) new InteractiveToastParameters()
                .setCancelable(true)
                .setMessage(message)
                .setDismissAfterMs(TimeUnit.SECONDS.toMillis(5))
                .withInfoStrip(true)
                .withButtons(true)
                .withPositiveButton(true))
                .setPositiveButtonText(resources.getString(R.string.undo));
    }

    private AlertDialogParameters createNativeAppsConfirmDialogParams() {
        return new AlertDialogParameters<>()
                .setTitle(resources.getString(R.string.alert_dialog_confirm_deleting))
                .setMessage(resources.getString(R.string.alert_dialog_confirm_deleting_message))
                .withWarningStrip(true)
                .withButtons(true)
                .withNegativeButton(true)
                .setNegativeButtonText(resources.getString(R.string.cancel))
                .withPositiveButton(true)
                .setPositiveButtonText(resources.getString(R.string.editmode_delete))
                .setCancelable(false)
                .setEndOfFlow(false);
    }

    private void notifyHideApps(List<TileModel> tiles) {
        if (mDeleteUndoViewCallback != null) {
            mDeleteUndoViewCallback.hideSelectedTiles(tiles);
        }
    }

}

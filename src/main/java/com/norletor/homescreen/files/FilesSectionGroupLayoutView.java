/*
 * RecyclerView of file and folder tiles that turns tile clicks, long presses, toolbar buttons and
 * edit-mode taps into calls on its FilesSectionGroupLayoutPresenter and on a
 * FilesSectionGroupViewCallback host. The presenter holds tile state, the selection and the
 * normal/edit mode, while the host carries out actions such as opening folders, deleting, renaming
 * and creating folders. initTile wires each TileView's click callback, and in edit mode
 * dispatchTouchEvent routes events through a tap detector that ends label editing or leaves edit
 * mode when empty space is tapped. Tiles whose favorite or recents action is clicked before they
 * own a shortcut id are queued, so assignShortcutId can later give them the id of the created
 * shortcut.
 */
package com.norletor.homescreen.files;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.files.tips.TipsView;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.recycler.TileAdapter;
import com.norletor.homescreen.recycler.TileRecyclerView;
import com.norletor.homescreen.section.SectionGroupLayoutContract;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilesSectionGroupLayoutView extends TileRecyclerView {
    private static final String TAG = "FilesSecGroupLayoutView";

    /**
     * Minimum gap in milliseconds between two folder clicks that are acted on; see onTileClicked.
     */
    private static final long FOLDER_CLICK_TIME_DIFF = 1 * 1000;

    private FilesSectionGroupLayoutPresenter mFileSectionGroupPresenter;

    /**
     * Coordinates of the last ACTION_DOWN seen in edit mode, compared with ACTION_UP to tell a tap
     * from a drag.
     */
    private float mInitTouchX;
    private float mInitTouchY;
    /**
     * Largest movement in pixels, on each axis, for a down/up pair still to count as a tap.
     */
    private static final long MOVE_THRESHOLD = 10;
    /**
     * Tiles whose favorite or recents action was clicked while their shortcut id was 0;
     * assignShortcutId removes each one once its shortcut arrives.
     */
    private List<TileContract.Presenter> mClickedTilePresenter = new ArrayList <>();

    /**
     * elapsedRealtime of the last folder click that was acted on; starting at 0 lets the first
     * click through.
     */
    private long mLastFolderClickTime = 0;
    private FilesSectionGroupViewCallback mCallback;

    public FilesSectionGroupLayoutView(Context context) {
        this(context, null);
    }

    public FilesSectionGroupLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilesSectionGroupLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFilesSectionGroupViewCallback(FilesSectionGroupViewCallback callback) {
        mCallback = callback;
    }

    /**
     * The cast means only a FilesSectionGroupLayoutPresenter may be passed; any other presenter
     * throws ClassCastException.
     */
    public void setPresenter(SectionGroupLayoutContract.Presenter presenter) {
        mFileSectionGroupPresenter = (FilesSectionGroupLayoutPresenter)presenter;
    }

    public SectionGroupLayoutContract.Presenter getPresenter() {
        return mFileSectionGroupPresenter;
    }

    /**
     * Consumes the navigation bar click (returns true) only in edit mode, where it ends label
     * editing or leaves edit mode.
     */
    public boolean navigationBarItemClicked() {
        if (isEditMode()) {
            stopEditingLabelOrStartNormalMode();
            return true;
        }

        return false;
    }

    /**
     * Returns true when the button was handled or when not in edit mode, and false only for an
     * unknown button id in edit mode.
     */
    public boolean editModeContextualToolbarButtonClicked(int buttonResId) {
        // The contextual toolbar is available only in edit mode.
        if (!isEditMode()) {
            return true;
        }

        // Deselect and select-all share one call, and the flag is true only for the select-all
        // button.
        switch (buttonResId) {
            case R.id.files_deselect_button:
            case R.id.files_selectall_button:
                mFileSectionGroupPresenter.selectAllTiles(buttonResId ==
                        R.id.files_selectall_button);
                break;

            case R.id.files_addfolder_button:
                if (mCallback != null) {
                    mCallback.startEditingNewFolder();
                }

                break;

            case R.id.files_delete_button:
                // Copies the selection so the list handed to the host does not change when the
                // presenter's selection later does.
                List<TileModel> fileList = new ArrayList<TileModel> (getPresenter().getEditSelectionList());
                startDeletingFiles(fileList);
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Reports false before a presenter is set or after cleanUp clears it.
     */
    public boolean isEditMode() {
        if (mFileSectionGroupPresenter != null) {
            return mFileSectionGroupPresenter.isEditMode();
        }

        return false;
    }

    /**
     * Presenter and host are told only on an actual switch out of edit mode, so repeated calls do
     * nothing; startEditMode guards the other direction the same way.
     */
    public void startNormalMode(boolean forRename) {
        if (isEditMode()) {
            mFileSectionGroupPresenter.startNormalMode();
            if (mCallback != null) {
                mCallback.startNormalMode(forRename);
            }
        }
    }

    public void startEditMode() {
        if (!isEditMode()) {
            mFileSectionGroupPresenter.startEditMode();
            if (mCallback != null) {
                mCallback.startEditMode();
            }
        }
    }

    public void stopEditMode() {
        stopEditingLabelOrStartNormalMode();
    }

    /**
     * Leaves edit mode only when the presenter's stopEditingLabel returns false, passing
     * wasExistingLabelEditedInEditMode on as forRename.
     */
    public void stopEditingLabelOrStartNormalMode() {
        if (!mFileSectionGroupPresenter.stopEditingLabel()) {
            startNormalMode(mFileSectionGroupPresenter.wasExistingLabelEditedInEditMode());
        }
    }

    public void startDeletingFiles(List<TileModel> fileList) {
        if (mCallback != null) {
            mCallback.startDeletingFiles(fileList);
        }
    }

    public void removeTilesForDeletingFiles(List<Long> deletedFileIds) {
        mFileSectionGroupPresenter.removeDeletingTiles(deletedFileIds);
    }

    /**
     * Counts folder tiles in the current edit selection, skipping null entries; an empty selection
     * gives 0.
     */
    public int getNumberOfSelectedFolders() {
        int foldersCount = 0;
        Collection<TileModel> fileList = getPresenter().getEditSelectionList();

        for (TileModel tile : fileList) {
            if (tile != null && (tile.getTileType() == TileModel.TileType.FOLDER)) {
                foldersCount++;
            }
        }

        return foldersCount;
    }

    /**
     * Finds the first queued tile whose content URI equals the shortcut's uri, gives it the
     * shortcut id both on the tile presenter and in the section group, then drops it from the
     * queue. Folder URIs are prefixed with the root path unless FileUtils.isFileFromCS accepts the
     * shortcut uri. With no match nothing changes and the queue keeps its entries.
     */
    public void assignShortcutId(Shortcut shortcut) {

        String intentUri = shortcut.uri;
        boolean shirtcutFound = false;
        int size = mClickedTilePresenter.size();
        TileContract.Presenter presenter = null;
        // The loop stops at the first match, leaving presenter pointing at the matched tile.
        for (int i = 0; i < size && !shirtcutFound; i++) {
            presenter = mClickedTilePresenter.get(i);
            if (presenter.getTileType() == TileModel.TileType.FOLDER) {
                String contentUri;
                if(FileUtils.isFileFromCS( intentUri )) {
                    contentUri = presenter.getContentUri();
                } else {
                    contentUri = mFileSectionGroupPresenter.getRootPath() + presenter.getContentUri();
                }

                shirtcutFound = intentUri.contentEquals(contentUri);
            } else {
                shirtcutFound =
                        intentUri.contentEquals(presenter.getContentUri());
            }
        }

        if (shirtcutFound) {
            long shortcutId = shortcut.id;
            presenter.setShortcutId( shortcutId );

            assignShortcutIdInsideSectionGroup(presenter, shortcutId);
            mClickedTilePresenter.remove(presenter);
        }
    }

    private void assignShortcutIdInsideSectionGroup(TileContract.Presenter presenter, long shortcutId) {
        getPresenter().updateTileShortcutId(presenter.getTileId(), shortcutId);
    }

    /**
     * In edit mode every event passes through handleEditModeTouchEvent first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent homeScreenMotionEvent) {
        if (isEditMode()) {
            return handleEditModeTouchEvent(homeScreenMotionEvent);
        }

        return super.dispatchTouchEvent(homeScreenMotionEvent);
    }

    @Override
    public void initTile(final TileView view) {
        // Each tile gets a callback bound to this view, so every tile event reaches this class's
        // presenter and host.
        view.setClickCallback(new TileClickCallback() {

            @Override
            public void onTileClicked(TileView view) {
                TileContract.Presenter presenter = view.getPresenter();
                if (presenter == null) {
                    return;
                }

                TileModel tileModel = presenter.getTileModel();
                if (tileModel != null && mCallback != null) {
                    TileModel.ContentServicesState state = tileModel.getContentServicesState();

                    // Pending or uploading tiles only notify the host while online and then stop,
                    // but offline they fall through to the normal click. Disabled tiles never
                    // open, and the host is notified only for URIs containing the fixed
                    // content-services prefix. Any other state falls through.
                    switch (state) {
                        case UPLOAD_PENDING:
                        case UPLOAD_IN_PROGRESS:
                            if (Utils.isConnectedToInternet(getContext())) {
                                mCallback.inactiveUploadInProgressTileClicked();
                                return;
                            }

                            break;

                        case DISABLED:
                            if (presenter.getContentUri().contains("content://vnd.smart.notebookplayer.cs")) {
                                mCallback.inactiveContentServicesTileClicked();
                            }

                            return;
                    }
                }

                super.onTileClicked(view);
                TilePresenter.TileMode mode = presenter.getMode();
                if (mode == TilePresenter.TileMode.NORMAL) {
                    if (mCallback == null) {
                        return;
                    }

                    if (presenter.getTileType() == TileModel.TileType.FOLDER) {
                        // With the last accepted folder click at 5000 ms, a click at 5800 ms (gap
                        // 800) is ignored and one at 6100 ms (gap 1100) opens the folder.
                        if (SystemClock.elapsedRealtime() - mLastFolderClickTime < FOLDER_CLICK_TIME_DIFF) {
                            // Return if the time difference between current and previous click is less than FOLDER_CLICK_TIME_DIFF.
                            return;
                        }

                        mLastFolderClickTime = SystemClock.elapsedRealtime();
                        mCallback.clickFolder(presenter.getLabel(), presenter.getPath(), presenter.getContentUri());
                    } else {
                        mCallback.clickTileToOpenContent();
                    }
                } else if (mode == TilePresenter.TileMode.EDIT) {
                    // In edit mode a click goes to the presenter's selection handling instead of
                    // opening anything.
                    mFileSectionGroupPresenter.setTilesChecked(view);
                }
            }

            @Override
            public void onTileLongClicked(TileView view) {
                // A long press never enters edit mode while the presenter has edit mode disabled.
                if (mFileSectionGroupPresenter.getDisableEditMode()) {
                    return;
                }

                // When the only tile is still pending or uploading, the long press is ignored and
                // edit mode is not entered.
                if (mFileSectionGroupPresenter.getTotalTileCount() == 1) {
                    TileModel tileModel = (view.getPresenter() == null)?null:view.getPresenter().getTileModel();
                    TileModel.ContentServicesState state = (tileModel == null)?
                            TileModel.ContentServicesState.NONE:tileModel.getContentServicesState();

                    if (state == TileModel.ContentServicesState.UPLOAD_PENDING
                            || state == TileModel.ContentServicesState.UPLOAD_IN_PROGRESS) {
                        return;
                    }
                }

                super.onTileLongClicked(view);
                startEditMode();
            }

            @Override
            public void onInactiveTileClicked(TileView view) {
                super.onInactiveTileClicked(view);
                // Clicking an inactive tile ends label editing or leaves edit mode.
                stopEditingLabelOrStartNormalMode();
            }

            @Override
            public void onFavoriteIconClicked(TileView view) {
                super.onFavoriteIconClicked(view);
                TileContract.Presenter presenter = view.getPresenter();
                // Only tiles without a shortcut id yet are queued for assignShortcutId.
                if(presenter.getShortcutId() == 0){
                    mClickedTilePresenter.add(presenter);
                }
                if (mCallback != null) {
                    mCallback.clickFavoriteIcon(view);
                }
            }

            @Override
            public void onDeleteIconClicked(TileView view) {
                super.onDeleteIconClicked(view);
                List<TileModel> fileModelList = new ArrayList<>();
                fileModelList.add(view.getPresenter().getTileModel());
                startDeletingFiles(fileModelList);
            }

            @Override
            public void onShortcutAddedToRecents(TileView view) {
                super.onShortcutAddedToRecents(view);
                TileContract.Presenter presenter = view.getPresenter();
                // Same queueing as for the favorite icon.
                if(presenter.getShortcutId() == 0){
                    mClickedTilePresenter.add(presenter);
                }
                if (mCallback != null) {
                    mCallback.addShortcutToRecents(view);
                }
            }

            @Override
            public void onEditingLabel(boolean startEditing) {
                // Uses the view passed to initTile, not a callback argument, to find the adapter
                // position of the tile being edited.
                int position = getLayoutManager().getPosition(view);
                mFileSectionGroupPresenter.setTilesEditing(startEditing, position);
            }

            @Override
            public void onFinishEditingLabel(TileView view) {
                if (view == null) {
                    return;
                }

                TileContract.Presenter presenter = view.getPresenter();
                if (presenter == null) {
                    return;
                }

                String newLabel = view.getLabelText();
                String contentUri = presenter.getContentUri();
                if (newLabel == null || contentUri == null) {
                    return;
                }

                if (mCallback != null) {
                    // A label forced by the new-folder flow creates a folder, and any other
                    // finished label renames the existing tile.
                    if (!mFileSectionGroupPresenter.isForceEditingNewFolderLabel()) {
                        mCallback.stopEditingTile(view, newLabel, contentUri);
                    } else {
                        mCallback.stopEditingNewFolder(newLabel, view);
                    }

                    // Section titles are undimmed only when a host callback exists.
                    mFileSectionGroupPresenter.unDimSectionTitles();
                }
            }
        });
    }

    /**
     * Treats a down/up pair that moved less than MOVE_THRESHOLD on both axes and ended outside any
     * TileView as a tap on empty space: it ends editing and consumes the event. Differences are
     * truncated to int, so a move of 9.8 px counts as 9 and is still a tap. Every other event goes
     * to the normal dispatch.
     */
    private boolean handleEditModeTouchEvent(MotionEvent homeScreenMotionEvent) {
        float x = homeScreenMotionEvent.getX();
        float y = homeScreenMotionEvent.getY();
        boolean retVal = true;
        int action = homeScreenMotionEvent.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            mInitTouchX = x;
            mInitTouchY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            x = homeScreenMotionEvent.getX();
            y = homeScreenMotionEvent.getY();

            int xDiff = (int) (x - mInitTouchX);
            int yDiff = (int) (y - mInitTouchY);
            View view = findChildViewUnder(x, y);

            if (Math.abs(xDiff) < MOVE_THRESHOLD && Math.abs(yDiff) < MOVE_THRESHOLD
                    && !(view instanceof TileView) && isEditMode()) {
                stopEditingLabelOrStartNormalMode();
                return true;
            }
        }

        retVal = super.dispatchTouchEvent(homeScreenMotionEvent);

        return retVal;
    }

    /**
     * Host-side actions this view triggers; every call site checks for a null callback first.
     */
    interface FilesSectionGroupViewCallback {
        void clickFolder(String label, String previousPath, String path);
        void clickFavoriteIcon(TileView view);
        void addShortcutToRecents(TileView view);
        void clickTileToOpenContent();
        void stopEditingTile(TileView view, String label, String path);
        void startEditingNewFolder();
        void startEditMode();
        void startNormalMode(boolean forRename);
        void startDeletingFiles(List<TileModel> fileModelList);
        void stopEditingNewFolder(String folderName, TileView newFolderTile);
        void inactiveContentServicesTileClicked();
        void inactiveUploadInProgressTileClicked();
    }

    /**
     * The progress bar is expected as the last child, or second to last when a TipsView is last;
     * the flag is also stored in the adapter when it is a TileAdapter.
     */
    public void hideProgressView(boolean hideProgress) {
        if (getChildCount() > 0) {
            View child = getChildAt( getChildCount() - 1 );
            if (child instanceof ProgressBar) {
                child.setVisibility( hideProgress ? View.INVISIBLE : View.VISIBLE );
            } else if (child instanceof TipsView){
                if (getChildCount() > 1) {
                    child = getChildAt( getChildCount() - 2 );
                    if (child instanceof ProgressBar) {
                        child.setVisibility( hideProgress ? View.INVISIBLE : View.VISIBLE );
                    }
                }
            }
        }

        Adapter adapter = getAdapter();
        if (adapter instanceof TileAdapter) {
            ((TileAdapter)adapter).setHideProgressView( hideProgress );
        }
    }

    /**
     * With topScroll false a last-child TipsView is hidden or shown and the adapter is told; with
     * topScroll true a first-child TipsView is only faded to 0.2 alpha and the adapter is left
     * alone. With no children nothing happens at all.
     */
    public void hideTipsView(boolean hideTipsView, boolean topScroll) {
        if (getChildCount() > 0) {
            if (!topScroll) {
                View child = getChildAt( getChildCount() - 1 );
                if (child instanceof TipsView) {
                    child.setVisibility( hideTipsView ? View.INVISIBLE : View.VISIBLE );
                }

                Adapter adapter = getAdapter();
                if (adapter instanceof TileAdapter) {
                    ((TileAdapter)adapter).setHideTipsView( hideTipsView );
                }
            } else {
                View child = getChildAt( 0 );
                if (child instanceof TipsView) {
                    child.setAlpha(hideTipsView ? 0.2f : 1);
                }
            }
        }
    }

    /**
     * Releases every bound TileItemHolder, then, if a presenter is set, detaches the host
     * callback, click listener and adapter and cleans up the presenter. Clearing the presenter
     * makes a second call repeat only the holder step.
     */
    public void cleanUp() {
        View child = null;
        int count = getChildCount();

        for (int i = 0; i < count; i++){
            child = getChildAt( i );
            RecyclerView.ViewHolder vh = getChildViewHolder( child );
            if (vh instanceof TileAdapter.TileItemHolder) {
                ((TileAdapter.TileItemHolder)vh).cleanUp();
            }
        }

        if (mFileSectionGroupPresenter != null) {
            setFilesSectionGroupViewCallback(null);
            setOnClickListener(null);
            setAdapter(null);
            mFileSectionGroupPresenter.cleanup();
            mFileSectionGroupPresenter = null;
        }
    }
}

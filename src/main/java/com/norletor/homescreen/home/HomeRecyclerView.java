/*
 * A RecyclerView for the home screen that turns taps and tile drag-and-drop into an edit mode
 * scoped to one section, and pushes mode, label, badge and enabled changes onto the tile views
 * that are currently attached. setHomeScreenLayoutManager and setHomeScreenItemsAdapter must run
 * first, since almost every method dereferences mLayoutManager or mAdapter without a null check.
 * The edited section's id lives in mSectionInEditMode, and setCurrentSectionInfo caches that
 * section's position range, which isViewInCurrentSection reads. Each loop walks only getChildAt
 * children, so offscreen items are not touched here. Completed drops, tap-driven exits from edit
 * mode and ellipsis taps are reported outward through HomeRecyclerViewCallback.
 */
package com.norletor.homescreen.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.common.EllipsisButton;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.recycler.HomeLayoutManager;
import com.norletor.homescreen.recycler.ItemsAdapter;
import com.norletor.homescreen.recycler.RecyclerItem;
import com.norletor.homescreen.recycler.SectionGeometry;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeRecyclerView extends RecyclerView {
    private final String TAG = HomeRecyclerView.class.getSimpleName();

    private boolean mIsEditMode;
    private boolean mIsInEditLabel;
    private boolean mDraggedTileShown;
    /**
     * Start and count of the edited section's adapter positions, cached by setCurrentSectionInfo;
     * together they form a half-open range, e.g. start 5 and count 3 cover positions 5, 6 and 7.
     */
    private int mSectionStartPos;
    private int mNumOfItemsInSection;

    private HomeLayoutManager mLayoutManager;
    private ItemsAdapter mAdapter;
    private HomeRecyclerViewCallback mHomeRecyclerViewCallback;
    /**
     * Section id chosen by startEditMode, where 0 means no section; startNormalMode leaves it as
     * is, so later setCurrentSectionInfo calls still use the last edited section.
     */
    private long mSectionInEditMode;

    /**
     * Recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private float mInitTouchX;
    private float mInitTouchY;

    /**
     * Interface to implement by anyone interested in interacting
     * with the HomeRecyclerView.
     */
    public interface HomeRecyclerViewCallback {
        /**
         * Callback triggered when a dnd action from a tile view
         * to another tile view is completed.
         *
         * @param dragTileId The ID of the dragged tile
         * @param dropTileId The ID of the dropped tile
         */
        void onDnDCompleted(long dragTileId, long dropTileId);

        /**
         * Callback triggered when we need to notify
         * outer (activity) the state of mode changed
         *
         * @param isEditMode True if it's edit mode, false otherwise
         */
        void onEditStateChanged(boolean isEditMode);

        /**
         * Callback triggered when the EllipsisButton is clicked
         *
         * @param btnState State of the btn at the time when the click occurred
         */
        public void onEllipsisButtonClick(EllipsisButton.ButtonState btnState);
    }

    public HomeRecyclerView(Context context) {
        this(context, null);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mIsEditMode = false;
        mIsInEditLabel = false;
        this.setHasFixedSize(true);
        this.setDrawingCacheEnabled(true);
    }

    public void setHomeScreenLayoutManager(HomeLayoutManager lm) {
        setLayoutManager(lm);
        mLayoutManager = lm;

        mLayoutManager.setNeedEditInActive(true); // set to allow edit inactive view
        // Drops onto the recent section, or a tile dropped back onto itself, are not reported as
        // moves; any other drop hides the drop indicator and passes both tile ids to the callback.
        mLayoutManager.setDnDLister(new TileView.OnDragDropListener() {
            @Override
            public void onDropCompleted(long dragColumnId, long dropSectionId, long dragTileId, long dropColumnId, long dropTileId) {
                if ((dropSectionId == DatabaseInitializer.RECENT_SECTION_ID) || (dragTileId == dropTileId)) {
                    // mDraggedTileShown is cleared on each drag start and set by a self-drop, so
                    // after a tile is dropped onto itself, further recent or self drops in the
                    // same drag no longer reset its border.
                    if (!mDraggedTileShown) {
                        resetSelectedBoarder(dragTileId);
                    }
                    if (dragTileId == dropTileId) {
                        mDraggedTileShown = true;
                    }
                } else {
                    // Passing false hides the vertical indicator on the drop target before the
                    // move is reported.
                    updateVerticalIndicatorOnDragging(false, dropColumnId, dropTileId);
                    if (mHomeRecyclerViewCallback != null) {
                        mHomeRecyclerViewCallback.onDnDCompleted(dragTileId, dropTileId);
                    }
                }
            }

            @Override
            public void onDragStarted(long dragColumnId, long dropSectionId, long dragTileId) {
                mDraggedTileShown = false;
            }

            @Override
            public void onDragging(boolean can_move, long dragColumnId, long dragTileId, long dropColumnId, long dropTileId) {
                updateVerticalIndicatorOnDragging(can_move, dropColumnId, dropTileId);
            }
        });
    }

    public void setHomeScreenItemsAdapter(ItemsAdapter ia) {
        mAdapter = ia;
        setAdapter(mAdapter);
    }

    public void clear() {
        mAdapter.clearItems();
    }

    public void setScollEnabled(boolean enable) {
        mLayoutManager.setScrollEnabled(enable);
    }

    /**
     * Sets the given callback for the HomeRecyclerView.
     *
     * @param callback The callback to notify
     */
    public void setHomeRecyclerViewCallback(HomeRecyclerViewCallback callback) {
        mHomeRecyclerViewCallback = callback;
    }

    public boolean isEditlabel() {
        return mIsInEditLabel;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The event goes to super first so children still receive it; the tap logic below can only
        // turn the result into true.
        boolean ret = super.dispatchTouchEvent(e);
        int action = e.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mInitTouchX = e.getX();
            mInitTouchY = e.getY();
            break;
        case MotionEvent.ACTION_UP:
            float currentX = e.getX();
            float currentY = e.getY();
            // Deltas are truncated to int and a tap is under 10 px on both axes: down at (100,
            // 200) and up at (108.7, 195) gives deltaX 8 and deltaY -5, which counts as a tap.
            int deltaX = (int) (currentX - mInitTouchX);
            int deltaY = (int) (currentY - mInitTouchY);
            // Hit-tested at the release point; over empty space v is null, which fails both
            // instanceof checks and so takes the non-tile branch.
            View v = findChildViewUnder(currentX, currentY);
            if ((Math.abs(deltaX) < 10) && (Math.abs(deltaY) < 10)) {
                // An ellipsis tap is reported with the button's state unless the button is
                // EDIT_INACTIVE, meaning it lies outside the section being edited.
                if (v instanceof EllipsisButton) {
                    EllipsisButton eBtn = (EllipsisButton) v;
                    TilePresenter.TileMode mode = eBtn.getMode();
                    if (mHomeRecyclerViewCallback != null &&
                        mode != TilePresenter.TileMode.EDIT_INACTIVE)
                    {
                        mHomeRecyclerViewCallback.onEllipsisButtonClick(eBtn.getState());
                    }
                } else if (!(v instanceof TileView)) {
                    if (mIsEditMode) {
                        if (mIsInEditLabel) {
                            setLabelToEdit(false);
                        } else {
                            if (mHomeRecyclerViewCallback != null) {
                                mHomeRecyclerViewCallback.onEditStateChanged(false);
                            }
                            startNormalMode();
                        }
                    } else {
                        // These breaks skip ret = true, so outside edit mode, or on a TileView,
                        // the result from super is returned unchanged.
                        break;
                    }
                } else {
                    break;
                }
                // Reached only when the tap was handled above, so the event is reported as
                // consumed.
                ret = true;
            }
            break;
        }
        return ret;
    }

    /**
     * Looks up the section of the tile's adapter position; a section id of 0 aborts without
     * entering edit mode.
     */
    public void startEditMode(TileView tv) {
        int pos = mLayoutManager.getPosition(tv);
        mSectionInEditMode = mLayoutManager.findSectionId(pos);
        if (mSectionInEditMode == 0) {
            return;
        }
        // Must be set before setSectionsToInactive, which returns early when mIsEditMode is false.
        mIsEditMode = true;
        setSectionsToInactive();
        mLayoutManager.setInEditMode(true, mSectionInEditMode);
    }

    /**
     * Children inside the edited section get EDIT; children outside are dimmed: tiles and empty
     * slots go EDIT_INACTIVE, the clock drops to alpha 0.1, every other type to 0.2, and ellipsis
     * buttons also become EDIT_INACTIVE.
     */
    private void setSectionsToInactive() {
        if (!mIsEditMode) {
            return;
        }
        setCurrentSectionInfo();
        int count = getChildCount();
        for (int i = 0; i < count; ++ i) {
            View v = getChildAt(i);
            // The casts below rely on TILE and EMPTY items being TileView instances and
            // ELLIPSIS_VIEW items being EllipsisButton instances.
            RecyclerItem.VHItemType type = RecyclerItem.VHItemType.valueOf(mLayoutManager.getItemViewType(v));
            if (isViewInCurrentSection(v)) {
                if ((type == RecyclerItem.VHItemType.TILE) || (type == RecyclerItem.VHItemType.EMPTY)) {
                    TileView tv = (TileView) v;
                    TileContract.Presenter tp = tv.getPresenter();
                    tp.setMode(TilePresenter.TileMode.EDIT);
                } else if (type == RecyclerItem.VHItemType.ELLIPSIS_VIEW) {
                    EllipsisButton btn = (EllipsisButton) v;
                    btn.setMode(TilePresenter.TileMode.EDIT);
                }
            } else {
                if ((type == RecyclerItem.VHItemType.TILE) || (type == RecyclerItem.VHItemType.EMPTY)) {
                    TileView tv = (TileView) v;
                    TileContract.Presenter tp = tv.getPresenter();
                    tp.setMode(TilePresenter.TileMode.EDIT_INACTIVE);
                } else if (type == RecyclerItem.VHItemType.CLOCK_VIEW) {
                    v.setAlpha(0.1f);
                } else {
                    v.setAlpha(0.2f);
                    if (type == RecyclerItem.VHItemType.ELLIPSIS_VIEW) {
                        EllipsisButton btn = (EllipsisButton) v;
                        btn.setMode(TilePresenter.TileMode.EDIT_INACTIVE);
                    }
                }
            }
        }
    }

    /**
     * Clears edit mode in the view and the layout manager (section 0), then restores every
     * attached child; tiles end any label edit before switching to NORMAL, while other views get
     * their opacity from Utils.
     */
    public void startNormalMode() {
        mIsEditMode = false;
        mLayoutManager.setInEditMode(false, 0);
        int count = getChildCount();
        for (int i = 0; i < count; ++ i) {
            View v = getChildAt(i);
            RecyclerItem.VHItemType type = RecyclerItem.VHItemType.valueOf(mLayoutManager.getItemViewType(v));
            if ((type == RecyclerItem.VHItemType.TILE) || (type == RecyclerItem.VHItemType.EMPTY)) {
                TileView tv = (TileView) v;
                TileContract.Presenter tp = tv.getPresenter();
                if (tp.isEditingLabel()) {
                    tp.stopEditingLabel();
                }
                tp.setMode(TilePresenter.TileMode.NORMAL);
            } else {
                Utils.setViewOpacityByMode(v, TilePresenter.TileMode.NORMAL);
                if (type == RecyclerItem.VHItemType.ELLIPSIS_VIEW) {
                    EllipsisButton btn = (EllipsisButton) v;
                    btn.setMode(TilePresenter.TileMode.NORMAL);
                }
            }
        }
    }

    /**
     * Resolves the tile's adapter position to a section id and compares it with the recent
     * section's id.
     */
    public boolean isTileFromRecentSection(TileView tv) {
        int pos = mLayoutManager.getPosition(tv);
        long sectionId = mLayoutManager.findSectionId(pos);
        return (sectionId == DatabaseInitializer.RECENT_SECTION_ID);
    }

    public long getSectionId(TileView tv) {
        int pos = mLayoutManager.getPosition(tv);
        return mLayoutManager.findSectionId(pos);
    }

    /**
     * Acts only while the favorites section is being edited; within that section the tile matching
     * both drop id and drop column shows the bar as requested, and every other tile has it hidden.
     */
    private void updateVerticalIndicatorOnDragging(boolean need_show_bar, long dropColumnId, long dropTileId) {
        if (mSectionInEditMode != DatabaseInitializer.FAVORITES_SECTION_ID) {
            return;
        }
        int count = getChildCount();
        setCurrentSectionInfo();
        for (int i = 0; i < count; ++ i) {
            View v = getChildAt(i);
            if (v instanceof TileView) {
                if (isViewInCurrentSection(v)) {
                    TileView tv = (TileView) v;
                    TileContract.Presenter tp = tv.getPresenter();
                    if ((tp.getTileId() == dropTileId) && (tp.getTileColumnId() == dropColumnId)) {
                        tp.showVerticalIndicator(need_show_bar);
                    } else {
                        tp.showVerticalIndicator(false);
                    }
                }
            }
        }
    }

    /**
     * For the dragged tile in the edited section, an empty slot loses its vertical indicator,
     * while a real tile loses its selected border and shows its delete icon again.
     */
    private void resetSelectedBoarder(long dragTileId) {
        int count = getChildCount();
        setCurrentSectionInfo();
        for (int i = 0; i < count; ++ i) {
            View v = getChildAt(i);
            if (v instanceof TileView) {
                if (isViewInCurrentSection(v)) {
                    TileView tv = (TileView) v;
                    TileContract.Presenter tp = tv.getPresenter();
                    if (tp.getTileId() == dragTileId) {
                        if (tp.isEmpty()) {
                            tp.showVerticalIndicator(false);
                        } else {
                            tv.hideSelectedBorder();
                            tv.showDeleteIcon();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored unless the favorites section is edited. With true, the tile whose label is being
     * edited stays EDIT and the rest go EDIT_INACTIVE; with false, any label edit is stopped and
     * tiles return to EDIT if edit mode is still on.
     */
    public void setLabelToEdit(boolean editlabel) {
        if (mSectionInEditMode != DatabaseInitializer.FAVORITES_SECTION_ID) {
            return;
        }
        mIsInEditLabel = editlabel; // To check if a label is being edited.
        setCurrentSectionInfo();
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view instanceof TileView) {
                if (isViewInCurrentSection(view)) {
                    TileView tv = (TileView) view;
                    TileContract.Presenter tp = tv.getPresenter();
                    if (editlabel) {
                        if (tp.isEditingLabel()) {
                            tp.setMode(TilePresenter.TileMode.EDIT);
                        } else {
                            tp.setMode(TilePresenter.TileMode.EDIT_INACTIVE);
                        }
                    } else {
                        if (tp.isEditingLabel()) {
                            tp.stopEditingLabel();
                        }
                        if (mIsEditMode) {
                            tp.setMode(TilePresenter.TileMode.EDIT);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same tile id can be attached in both favorites and recent; the pair is (favorites,
     * recent), either side null when no attached match, and the last match wins if a section has
     * several.
     */
    public Pair<TilePresenter, TilePresenter> getTilePresentersFromTileId(long tileId) {
        int count = getChildCount();
        TilePresenter tp_mine = null;
        TilePresenter tp_recent = null;
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view instanceof TileView) {
                TileView tv = (TileView) view;
                TileContract.Presenter tp = tv.getPresenter();
                if (tp.getTileId() == tileId) {
                    long sectionId = tp.getSectionId();
                    if (sectionId == DatabaseInitializer.RECENT_SECTION_ID) {
                        tp_recent = (TilePresenter) tp;
                    } else if (sectionId == DatabaseInitializer.FAVORITES_SECTION_ID) {
                        tp_mine = (TilePresenter) tp;
                    }
                }
            }
        }
        return new Pair<>(tp_mine, tp_recent);
    }

    /**
     * Attached tiles with this id are relabelled in place, then the same id and label are passed
     * to the adapter's updateModifiedLabel.
     */
    public void updateTileLabel(long tileId, String label) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view instanceof TileView) {
                TileView tv = (TileView) view;
                TileContract.Presenter tp = tv.getPresenter();
                if (tp.getTileId() == tileId) {
                    tp.setLabel(label);
                }
            }
        }
        mAdapter.updateModifiedLabel(tileId, label);
    }

    /**
     * Must run before isViewInCurrentSection, because that check reads only the cached start and
     * count; each loop here calls it first.
     */
    public void setCurrentSectionInfo() {
        SectionGeometry sectionGeometry = mLayoutManager.getSectionGeometry(mSectionInEditMode);
        mSectionStartPos = sectionGeometry.getSectionStartPosition();
        mNumOfItemsInSection = sectionGeometry.getNumberOfItmesWithinSection();
    }

    /**
     * Half-open test: with start 5 and count 3, positions 5 to 7 pass and position 8 fails.
     */
    public boolean isViewInCurrentSection(View view) {
        int pos = mLayoutManager.getPosition(view);
        return ((pos >= mSectionStartPos) && (pos < (mSectionStartPos + mNumOfItemsInSection)));
    }

    /**
     * requestLayout follows so the new scroll position is laid out.
     */
    public void scrollToStart() {
        mLayoutManager.scrollToStart();
        requestLayout();
    }

    public void setIsConnectedToInternet(boolean b) {
        mLayoutManager.setIsConnectedToInternet(b);
    }

    /**
     * Stores the connectivity flag in the layout manager, then changes only web-app and add-new
     * tiles whose enabled state differs, so tiles already in the target state are not refreshed.
     */
    public void enableWebApps(boolean yes) {
        int count = getChildCount();
        mLayoutManager.setIsConnectedToInternet(yes);
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view instanceof TileView) {
                TileView tv = (TileView) view;
                TileContract.Presenter tp = tv.getPresenter();
                if (tp.isWebApp() || tp.isAddNew()) {
                    if (tp.isTileEnabled() != yes) {
                        tp.setIsEnabled(yes);
                        tp.refreshView();
                    }
                }
            }
        }
    }

    /**
     * Returns a list with all the visible rects from the thumbnail
     * image view of all tiles in this recyclerview.
     *
     * @return The list with all the visible rectangles.
     */
    public List<Rect> getVisibleRects() {
        // One Rect per attached TileView, taken from its thumbnail child; the boolean from
        // getGlobalVisibleRect is not checked, so a Rect is added even when that call returns
        // false.
        List<Rect> allRect = new ArrayList<>();
        int countChildren = getChildCount();
        for (int i = 0; i < countChildren; i++) {
            View v = getChildAt(i);

            if (v instanceof TileView) {
                TileView tileView = (TileView) v;

                View thumbnail = tileView.findViewById(R.id.thumbnail);
                Rect rect = new Rect();
                thumbnail.getGlobalVisibleRect(rect);
                allRect.add(rect);
            }
        }

        return allRect;
    }

    /**
     * Updates all tiles within the Recyclerview.
     * Update the favicon using the specified URL.
     * This method is used only for updating the favicon of Recent tiles.
     *
     * @param url Website URL of the new favicon
     * @param faviconUri New favicon URL
     */
    public void updateAllTilesWithBrowserFavicon(final String url, final String faviconUri) {
        // No need to update the tiles with a null favicon
        if (faviconUri == null) {
            return;
        }

        int countChildren = getChildCount();
        for (int i = 0; i < countChildren; i++) {
            View v = getChildAt(i);

            if (v instanceof TileView) {
                TileView tv = (TileView) v;
                TileContract.Presenter tp = tv.getPresenter();
                // Matches tiles whose app URI equals the recent-browser constant exactly and whose
                // content URI equals url ignoring case.
                if ("org.chromium.chrome/recent".equals(tp.getAppUri()) &&
                        url.equalsIgnoreCase(tp.getContentUri())) {
                    tp.setTileFavicon(faviconUri, false);
                    tp.refreshView();
                }
            }
        }
    }

    /**
     * Updates all tiles within the recyclerview.
     *
     * @param networkAvailable  New state of the tile, when the network is back up.
     * @param tileModelHelper   Tile model helper to retrieve the offline since from.
     */
    public void updateAllTilesContentServicesState(Boolean networkAvailable, TileModelHelper tileModelHelper) {
        // Every attached tile with a non-null presenter receives the new state and then refreshes
        // its badge.
        int countChildren = getChildCount();
        for (int i = 0; i < countChildren; i++) {
            View v = getChildAt(i);

            if (v instanceof TileView) {
                TileView tv = (TileView) v;
                TileContract.Presenter tp = tv.getPresenter();
                if (tp != null) {
                    tp.setContentServicesState(networkAvailable, tileModelHelper);
                    tp.refreshBadge();
                }
            }
        }
    }

    /**
     * Updates a single tile within the recyclerview.
     *
     * @param path              Path of the tile that need modifing
     * @param networkAvailable  New state of the tile
     * @param tileModelHelper   Tile model helper to retrieve the offline since from.
     */
    public void updateTileContentServicesState(String path, Boolean networkAvailable, TileModelHelper tileModelHelper) {
        int countChildren = getChildCount();
        for (int i = 0; i < countChildren; i++) {
            View v = getChildAt(i);

            if (v instanceof TileView) {
                TileView tv = (TileView) v;
                TileContract.Presenter tp = tv.getPresenter();

                // Objects.equals lets a null path match tiles whose own path is null instead of
                // throwing.
                if (tp != null && Objects.equals(tp.getPath(), path)) {
                    tp.setContentServicesState(networkAvailable, tileModelHelper);
                    tp.refreshBadge();
                }
            }
        }
    }

    /** convert a specific local tile into a remote tile
     *
     * @param path the absolute path of the copied local tile
     * @param csId the remote content service id
     * @param tileModelHelper tileModelHelper to get tile details
     */
    public void convertLocalToRemoteTile(String path, String csId,
                                         TileModelHelper tileModelHelper) {
        // Each attached tile whose path equals the given path has its presenter convert it using
        // the content service id; no refresh call follows here.
        int countChildren = getChildCount();
        for (int i = 0; i < countChildren; i++) {
            View v = getChildAt(i);

            if (v instanceof TileView) {
                TileView tv = (TileView) v;
                TileContract.Presenter tp = tv.getPresenter();

                if (tp != null && Objects.equals(tp.getPath(), path)) {
                    tp.convertLocalToRemoteTile(csId, tileModelHelper);
                }
            }
        }
    }

}

/*
 * Lays out tiles, section titles, section underlines, tip views, a new-files view and a progress
 * view in one horizontal strip, at fixed rectangles taken from the adapter's location list and
 * shifted left by a scroll offset. onLayoutChildren does a full pass: it detaches every child into
 * a cache keyed by adapter position, walks the records from index 0 and reattaches or creates the
 * views that intersect the viewport. scrollHorizontallyBy clamps the offset to the content width,
 * recycles children that leave the viewport and shifts the rest. It then walks outward from the
 * edge child to fill the gap. The offset, the viewport width and the view cache are shared by both
 * paths. setTileAdapter and setRecycler must be called before layout, because a layout pass reads
 * the recycler width. Subclasses hook in through initTile, isTileSelected, getTileMode and
 * onPostLayout.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.files.tips.TipsView;
import com.norletor.homescreen.files.tips.TipsViewManager;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileLayoutManager extends RecyclerView.LayoutManager {

    private final static String TAG = "TileLayoutManager";

    /**
     * Supplies the location list and section records; while null, every layout pass returns before
     * touching any child.
     */
    private TileAdapter mTileAdapter = null;
    // visible width of the recycler view in px
    private int mMaxX = 1092;
    /**
     * Distance in px from the content origin to the viewport's left edge; each child is placed at
     * its record's left minus this value, and layout clamps it to the range 0 to (last record
     * right - mMaxX), or to 0 when the content is narrower than the viewport.
     */
    private int mScrollXOffset = 0;

    // flag to hide underline
    private boolean mHideUnderlineView = false;
    /**
     * Adapter position whose tile gets a selected border on the next layout that places it; -1
     * means none, and it is reset to -1 once used.
     */
    private int mTemporaryHighlightIndex = -1;
    private TileRecyclerView mRecyclerView = null;
    private LayoutStatusCallback mLayoutStatusCallback = null;

    /**
     * Views detached at the start of a full layout pass, keyed by adapter position, so unchanged
     * items are reattached instead of rebound; whatever is left at the end of the pass is
     * recycled.
     */
    private Map<Integer, View> mCachedViews = new HashMap();

    /**
     * When false, scrollHorizontallyBy consumes no distance, so the strip stays put.
     */
    private boolean mScrollable = true;

    /**
     * Its state's place decides whether tip and new-files views are put at the front of the child
     * list.
     */
    protected TipsViewManager mTipsViewManager;

    /**
     * onBeginReachedOrNot is sent on every layout pass that has records; onEndReached only on a
     * rightward scroll that reaches the content end or brings the trailing progress record into
     * view.
     */
    public interface LayoutStatusCallback {
        void onBeginReachedOrNot(boolean reachedBeginning);
        void onEndReached();
    }

    public TileLayoutManager(TipsViewManager tipsViewManager) {
        mTipsViewManager = tipsViewManager;
    }

    public void setLayoutStatusCallback(LayoutStatusCallback createdObj) {
        mLayoutStatusCallback = createdObj;
    }

    public void setRecycler(TileRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Null until setRecycler has been called.
     */
    public Context getViewContext() {
        if (mRecyclerView != null) {
            return mRecyclerView.getContext();
        } else {
            return null;
        }
    }

    // has to be set, before any operations by the layout manager can be used
    public void setTileAdapter(TileAdapter adapter) {
        mTileAdapter = adapter;
    }

    public TileAdapter getTileAdapter() {
        return mTileAdapter;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public boolean canScrollVertically() {
        // we do not allow vertical scrolling
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        // we allow horizontal scrolling
        return true;
    }

    /**
     * Stores the offset unclamped; the next layout pass brings it back into range.
     */
    public void setScrollX(int scrollX) {
        mScrollXOffset = scrollX;
    }

    public int getScrollX() {
        return mScrollXOffset;
    }

    protected void setHideUnderlineView(boolean hidden) {
        mHideUnderlineView = hidden;
    }

    /**
     * Runs at the start of every layout pass, so a changed recycler width takes effect and no
     * cached views from an earlier pass survive.
     */
    private void reset() {
        mMaxX = mRecyclerView.getWidth();
        mCachedViews.clear();
    }

    /**
     * Full pass: no children are kept, the walk starts at record 0, and onEndReached is never sent
     * from here.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutViewsUsingPositionArray(recycler, state, false,
                false, 0, false);
    }

    /**
     * Returns the distance actually consumed after clamping. For example, with a content right of
     * 2000, a width of 1092 and an offset of 800, a dx of 200 gives 1000, which is clamped to 908,
     * so 108 is returned. With an offset of 100 and a dx of -150 the offset is clamped to 0 and
     * -100 is returned.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = 0;

        if (!mScrollable) {
            return scrolled;
        }

        // With nothing laid out, there is no edge child to anchor the incremental layout on.
        if (getChildCount() == 0) {
            return scrolled;
        }

        int oldScrollX = mScrollXOffset;
        mScrollXOffset = oldScrollX + dx;

        if (mScrollXOffset < 0) {
            mScrollXOffset = 0;
        }

        // The last record's right edge is taken as the total content width.
        List<LocationRecord> locationList = mTileAdapter.getLocationList();

        if (!locationList.isEmpty()) {

            int maxX;
            LocationRecord rec = locationList.get(locationList.size() - 1);
            maxX = rec.location.right;

            if (mScrollXOffset + mMaxX > maxX) {
                mScrollXOffset = maxX - mMaxX;
            }

            if (mScrollXOffset < 0) {
                mScrollXOffset = 0;
            }

            scrolled = mScrollXOffset - oldScrollX;
            if (scrolled == 0) {
                return scrolled;
            }

            // this recycler view scrolls from left to right

            int startIndex = 0;

            // An underline spans its whole section and can reach past the left edge, so the first
            // non-underline child is used as the anchor position for walking left.
            if (scrolled < 0) {
                // scroll left

                // get the leftmost view (a tile or an underline)
                View childView = null;
                for (int index = 0; index < getChildCount(); index++) {
                    childView = getChildAt(index);
                    if (childView instanceof UnderlineView) {
                        continue;
                    } else {
                        break;
                    }
                }
                if (childView == null) {
                    // no child view found
                    scrolled = 0;
                } else {
                    startIndex = getPosition(childView);
                }
            } else {
                // scroll right

                // 1. get the rightmost view
                View childView = getChildAt(getChildCount() - 1);
                if (childView != null) {
                    startIndex = getPosition(childView);
                }
            }

            // Recycling runs before the shift, so children are still at their old coordinates and
            // the check subtracts scrolled to get their new ones.
            recycleInvisibleChildren(recycler, scrolled, locationList);

            // 2. Add the rest of views as needed.
            offsetChildrenHorizontal(-scrolled);

            // Scroll mode keeps the attached children and only adds the records beyond the anchor,
            // in the direction of the scroll.
            layoutViewsUsingPositionArray(recycler, state, true, scrolled > 0,
                    startIndex, scrolled > 0);

            return scrolled;
        }

        return 0;
    }

    private void recycleInvisibleChildren(RecyclerView.Recycler recycler, int scrolled,
                                          List<LocationRecord> locationList) {

        List<View> removeCandidates = new ArrayList();
        int count = getChildCount();
        int left;
        int right;

        if (scrolled > 0) {

            // Rightward scroll: children whose right edge will fall below 0 have left the viewport
            // on the left.
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                right = child.getRight();

                if (child instanceof UnderlineView) {
                    int childIndex = getPosition(child);
                    LocationRecord locRec = locationList.get(childIndex);
                    // mScrollXOffset already includes scrolled, so this gives the record's right
                    // at the old offset. For example, right 500, new offset 408 and scrolled 108
                    // give 200, and 200 - 108 = 92 is still visible.
                    right = locRec.location.right - mScrollXOffset + scrolled;
                }

                // A right edge landing exactly at 0 still counts as visible.
                if (right - scrolled >= 0) {
                    // still visible
                } else {
                    // out of left boundary of view
                    if (child instanceof UnderlineView) {
                        Log.d(TAG, "underline view recycled, child index: "
                                + index);
                    }
                    removeCandidates.add(child);
                }

            }

        } else {
            for (int index = 0; index < count; index++) {
                // Recycle views on the right.
                View child = getChildAt(index);
                left = child.getLeft();

                if (child instanceof UnderlineView) {
                    int childIndex = getPosition(child);
                    LocationRecord locRec = locationList.get(childIndex);
                    // Same correction as above, applied to the underline's left edge.
                    left = locRec.location.left - mScrollXOffset + scrolled;
                }

                // view is invisible if it's left is more than the width of
                // recycler view
                if (left - scrolled <= mMaxX) {
                    // still visible
                } else {
                    if (child instanceof UnderlineView) {
                        Log.d(TAG, "underline view recycled, child index: "
                                + index);
                    }
                    removeCandidates.add(child);
                }
            }
        }

        // Removal is deferred until after the scan, because removing during the getChildAt loop
        // would shift the indices being iterated.
        for (View removeCandidate : removeCandidates) {
            removeView(removeCandidate);
            recycler.recycleView(removeCandidate);
        }

    }

    /**
     * Unlike other children, underlines are measured EXACTLY to their record's size, so the view
     * fills the section span whatever its content.
     */
    private void layoutUnderline(View view, LocationRecord locRec) {
        int wSpecs = View.MeasureSpec.makeMeasureSpec(
                locRec.location.right - locRec.location.left,
                View.MeasureSpec.EXACTLY);
        int hSpecs = View.MeasureSpec.makeMeasureSpec(
                locRec.location.bottom - locRec.location.top,
                View.MeasureSpec.EXACTLY);
        view.measure(wSpecs, hSpecs);
        int left = locRec.location.left - mScrollXOffset;
        int right = locRec.location.right - mScrollXOffset;
        view.layout(left, locRec.location.top,
                right, locRec.location.bottom);
    }

    /**
     * Base mode for every tile, title and underline style; subclasses can override it to restyle
     * the strip.
     */
    public TilePresenter.TileMode getTileMode() {
        return TilePresenter.TileMode.NORMAL;
    }

    /**
     * A cached view is removed from the map when taken, so it is reused once and is not recycled
     * later by recycleNotUsedViews.
     */
    private View getViewForPositionCached(RecyclerView.Recycler recycler, int dataIndex) {
        View retView = mCachedViews.get(dataIndex);
        if (retView == null) {
            retView = recycler.getViewForPosition(dataIndex);
        } else {
            mCachedViews.remove(dataIndex);
        }

        return retView;
    }

    /**
     * Cached views not reattached in this pass are off-screen now; tiles drop their preview before
     * going back to the pool.
     */
    private void recycleNotUsedViews(RecyclerView.Recycler recycler) {
        for (View view : mCachedViews.values()) {
            if (view instanceof TileView) {
                ((TileView) view).clearPreview();
            }
            recycler.recycleView(view);
        }

        mCachedViews.clear();
    }

    /**
     * Visits attached TileView children in child order and skips other view types; the walk stops
     * as soon as the function returns false.
     */
    protected void doForEachTile(TileViewFunction tileViewFunction) {
        boolean continueFlag = true;
        for (int index = 0; (index < getChildCount() && continueFlag); index++) {
            View tileView = getChildAt(index);
            if (tileView instanceof TileView) {
                continueFlag = tileViewFunction.invoke((TileView) tileView);
            }
        }
    }

    /**
     * Places children for records whose rectangle meets the range from mScrollXOffset to
     * mScrollXOffset + mMaxX. In full mode (onlyScroll false) it appends views walking forward
     * from startIndex. In scroll mode it starts at the neighbour of startIndex and walks in the
     * toRight direction, appending going right and inserting at child index 0 going left.
     * positionHint allows onEndReached to be sent.
     */
    private void layoutViewsUsingPositionArray(RecyclerView.Recycler recycler,
                                               RecyclerView.State state,
                                               boolean onlyScroll, boolean toRight,
                                               int startIndex, boolean positionHint) {

        // No predictive pre-layout is done; the real pass handles everything.
        if (state.isPreLayout()) {
            return;
        }

        if (mTileAdapter == null) {
            return;
        }

        reset();

        // After an adapter structure change, tiles are reset and every view goes back to the
        // recycler, so each view is rebound from the adapter.
        if (state.didStructureChange()) {
            doForEachTile((tileView) -> {
                tileView.resetView();
                return true;
            });
            removeAndRecycleAllViews(recycler);
        } else {
            mCachedViews.clear();
            // Only a full pass detaches the children; a scroll pass keeps them and adds to them.
            if (onlyScroll == false) {
                // Caches all attached views by adapter position.
                for (int index = 0; index < getChildCount(); index++) {
                    final View view = getChildAt(index);
                    int position = getPosition(view);
                    mCachedViews.put(Integer.valueOf(position), view);
                }
                removeAllViews();
            }
        }

        List<LocationRecord> locationList = mTileAdapter.getLocationList();

        // Nothing is laid out for an empty location list or an out-of-range start index.
        if (locationList.size() == 0 || startIndex < 0 ||
                startIndex > locationList.size()) {
            return;
        }

        // Reports the left-edge state from the offset as it is before the end clamp below.
        if (mLayoutStatusCallback != null) {
            if (mScrollXOffset == 0) {
                mLayoutStatusCallback.onBeginReachedOrNot(true);
            } else {
                mLayoutStatusCallback.onBeginReachedOrNot(false);
            }
        }

        // A rightward walk needs a record after startIndex, and a leftward walk needs one before
        // it.
        if (onlyScroll == true) {
            if (toRight == true) {
                if (startIndex >= locationList.size()) {
                    Log.d(TAG, "error, scroll start index is greater than list size.");
                    return;
                }
            } else {
                if (startIndex <= 0) {
                    Log.d(TAG, "error, scroll to left from start index 0.");
                    return;
                }
            }
        }

        LocationRecord lastLoc =
                locationList.get(locationList.size() - 1);
        int maxX = lastLoc.location.right;

        // For example, a content right of 2000 and a width of 1092 allow offsets up to 908, so 950
        // becomes 908. When the content is narrower than the viewport this goes negative and the
        // check below lifts it to 0.
        if (mScrollXOffset >= maxX - mMaxX) {
            if (positionHint) {
                if (mLayoutStatusCallback != null) {
                    mLayoutStatusCallback.onEndReached();
                }
            }

            mScrollXOffset = maxX - mMaxX;
        } else if (lastLoc.itemType == TileAdapter.ViewHolderItemType.PROGRESS
                && lastLoc.location.left <= mScrollXOffset + mMaxX) {
            if (positionHint) {
                if (mLayoutStatusCallback != null) {
                    mLayoutStatusCallback.onEndReached();
                }
            }
        }

        if (mScrollXOffset < 0) {
            mScrollXOffset = 0;
        }

        boolean isScrollLeft = onlyScroll && !toRight;
        boolean isScrollRight = onlyScroll && toRight;

        // this recycler is fixed on left side instead of right side

        // left and right boundaries of recycler view
        int leftBoundary;
        int rightBoundary;

        // record the itemIndex/section id of start tile position
        LocationRecord tilePos = locationList.get(startIndex);
        int startSectionId = tilePos.sectionId;
        leftBoundary = mScrollXOffset;
        rightBoundary = mScrollXOffset + mMaxX;


        int index = startIndex;

        // In scroll mode startIndex is an already attached edge child, so the walk begins at its
        // neighbour.
        if (isScrollLeft == true) {
            index--;
        } else if (isScrollRight == true) {
            index++;
        }
        while (index < locationList.size() && index >= 0) {
            // get earlier item first

            LocationRecord locRec = locationList.get(index);
            int currSectionId = locRec.sectionId;

            // Walking left, the section's underline has a lower index than its tiles and may start
            // off-screen, so it is attached at the front before the tiles; findViewByPosition
            // prevents a second copy.
            if (isScrollLeft) {
                // we should layout the underline

                TileAdapter.SectionRec sectionRec =
                        mTileAdapter.getSectionRecord(locRec.sectionId);
                if (sectionRec != null && sectionRec.underlineRecord != null
                        && sectionRec.underlineRecord.index < index) {
                    // underline is not in current visible scope
                    View underlineView = findViewByPosition(
                            sectionRec.underlineRecord.index);
                    if (underlineView == null) {
                        underlineView = getViewForPositionCached(recycler,
                                sectionRec.underlineRecord.index);
                        addView(underlineView, 0);
                        layoutUnderline(underlineView, sectionRec.underlineRecord);
                    }
                } else {
                    Log.d(TAG, "no underline record for section: " +
                            locRec.sectionId);
                }
            }

            // The walk relies on records being ordered left to right. A forward walk skips records
            // that end before the viewport and stops at the first one starting past it; a leftward
            // walk does the reverse.
            if (locRec.location.right < leftBoundary) {
                // skip all previous items on the left
                if (isScrollLeft) {
                    break;
                } else {
                    index++;
                    continue;
                }
            } else if (locRec.location.left <= rightBoundary) {
                // in the visible scope
            } else {
                // recycler layout ends at this point
                if (isScrollLeft) {
                    // when loading previous items, skip the ones beyond the right boundary
                    index--;
                    continue;
                } else {
                    break;
                }
            }

            View v = getViewForPositionCached(recycler, index);

            if (locRec.itemType == TileAdapter.ViewHolderItemType.TILE
                    || locRec.itemType == TileAdapter.ViewHolderItemType.EMPTY) {
                TileView tv = (TileView) v;
                TileContract.Presenter presenter = tv.getPresenter();

                if (locRec.itemType == TileAdapter.ViewHolderItemType.TILE) {
                    // Selection comes from the isTileSelected hook; EMPTY placeholders are never
                    // selected.
                    presenter.setIsSelected(isTileSelected(presenter.getTileModel()));
                } else {
                    presenter.setIsSelected(false);
                }

                presenter.setMode(getTileMode());
                initTile(tv);
                // The subclass hook runs first, then the recycler view's own tile setup.
                mRecyclerView.initTile(tv);

                // change sections
                if (isScrollLeft == true) {
                    // when scrolling to left and into next section,
                    // we need to add an underline view

                    // tiles must be in the same section
                    if (currSectionId != startSectionId) {
                        // get index of underline using section id
                        TileAdapter.SectionRec sectionRec =
                                mTileAdapter.getSectionRecord(locRec.sectionId);
                        // On a section change during a leftward walk, the underline goes to child
                        // index 0 and the tile to index 1, so the tile follows its underline in
                        // child order.
                        if (sectionRec != null && sectionRec.underlineRecord != null
                                && sectionRec.underlineRecord.index < index) {
                            // underline is not in current visible scope
                            View underlineView = findViewByPosition(
                                    sectionRec.underlineRecord.index);

                            if (underlineView == null) {
                                underlineView = getViewForPositionCached(recycler,
                                        sectionRec.underlineRecord.index);
                                addView(underlineView, 0);

                                layoutUnderline(underlineView, sectionRec.underlineRecord);
                                addView(v, 1);
                            } else {
                                addView(v, 0);
                            }
                        } else {
                            // error
                            Log.e(TAG, "error, underline record is not valid.");
                            addView(v, 0);
                        }
                    } else {
                        // still in section
                        addView(v, 0);
                    }
                } else {
                    // Forward walks append, keeping child order equal to position order.
                    addView(v);
                }

                // Measured size is not used for placement; the view is laid out at its record's
                // rectangle.
                int wSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                int hSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                v.measure(wSpecs, hSpecs);

                v.layout(locRec.location.left - mScrollXOffset,
                        locRec.location.top,
                        locRec.location.right - mScrollXOffset,
                        locRec.location.bottom);

                // The highlight is one-shot: it is cleared once the border is shown.
                if (index == mTemporaryHighlightIndex) {
                    tv.showSelectedBorder();
                    mTemporaryHighlightIndex = -1;
                }
            } else if (locRec.itemType == TileAdapter.ViewHolderItemType.SECTION_TITLE) {
                // add section title
                FileUtils.setViewStyleByMode(v, getTileMode());

                // Leftward walks insert at the front so children stay ordered by position.
                if (isScrollLeft) {
                    addView(v, 0);
                } else {
                    addView(v);
                }

                int wSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                int hSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                v.measure(wSpecs, hSpecs);
                v.layout(locRec.location.left - mScrollXOffset,
                        locRec.location.top,
                        locRec.location.right - mScrollXOffset,
                        locRec.location.bottom);
            } else if (locRec.itemType == TileAdapter.ViewHolderItemType.UNDERLINE) {
                // add section underline
                FileUtils.setViewStyleByMode(v, getTileMode());

                if (isScrollLeft) {
                    // when scrolling to left and into next section,
                    // we need to add an underline view

                    if (findViewByPosition(index) == null) {
                        Log.d(TAG, "adding underline view for index: " +
                                index);
                        addView(v, 0);
                    }
                } else {
                    addView(v);
                }

                layoutUnderline(v, locRec);

                // INVISIBLE hides the line but keeps it laid out at its record rectangle.
                v.setVisibility(mHideUnderlineView ? View.INVISIBLE : View.VISIBLE);
            } else if (locRec.itemType == TileAdapter.ViewHolderItemType.TIP_VIEW
                    || locRec.itemType == TileAdapter.ViewHolderItemType.TIP_SLS_VIEW) {
                // Tips placed at START go to the front of the child list and are made fully opaque
                // in NORMAL mode. Otherwise the view is cast to TipsView and
                // showGotItButton(false) is called before it is appended.
                if (mTipsViewManager.getState().place == TipsViewManager.ViewPlace.START) {
                    addView(v, 0);
                    if (getTileMode() == TilePresenter.TileMode.NORMAL) {
                        v.setAlpha(1f);
                    }
                } else {
                    ((TipsView) v).showGotItButton(false);
                    addView(v);
                }
                int wSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                int hSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                v.measure(wSpecs, hSpecs);
                v.layout(locRec.location.left - mScrollXOffset,
                        locRec.location.top,
                        locRec.location.right - mScrollXOffset,
                        locRec.location.bottom);
            } else if (locRec.itemType == TileAdapter.ViewHolderItemType.NEW_FILES) {
                // The new-files view goes to the front, or just after a leading TipsView when tips
                // are placed at START.
                if (mTipsViewManager.getState().place == TipsViewManager.ViewPlace.START &&
                        getChildAt(0) instanceof TipsView) {
                    addView(v, 1);
                } else {
                    addView(v, 0);
                }
                int wSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                int hSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                v.measure(wSpecs, hSpecs);
                v.layout(locRec.location.left - mScrollXOffset,
                        locRec.location.top,
                        locRec.location.right - mScrollXOffset,
                        locRec.location.bottom);
            } else if (locRec.itemType == TileAdapter.ViewHolderItemType.PROGRESS) {
                addView(v);
                int wSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                int hSpecs = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                v.measure(wSpecs, hSpecs);
                v.layout(locRec.location.left - mScrollXOffset,
                        locRec.location.top,
                        locRec.location.right - mScrollXOffset,
                        locRec.location.bottom);
            }

            // Full and rightward walks move up through the records, and leftward walks move down.
            if (onlyScroll == false || (onlyScroll && toRight)) {
                index++;
            } else {
                index--;
            }
            // Section-change detection compares each record with the one placed before it.
            startSectionId = currSectionId;
        }

        // Runs after the walk, so only cached views that were not reattached are recycled.
        recycleNotUsedViews(recycler);

        onPostLayout();
    }

    /**
     * No-op hook called for each tile or empty view before the recycler view's own setup.
     */
    protected void initTile(TileView view) {
        return;
    }

    /**
     * Consumed by the next layout pass that places a tile at this position.
     */
    protected void setTemporaryHighlightIndex(int index) {
        mTemporaryHighlightIndex = index;
    }

    protected void onPostLayout() {
        return;
    }

    /**
     * After this, layout passes return early because the adapter reference is null.
     */
    public void cleanup() {
        mTipsViewManager = null;
        mTileAdapter = null;
    }

    /**
     * Default hook: no tile is shown as selected.
     */
    protected boolean isTileSelected(TileModel tileModel) {
        return false;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    protected boolean isTileRecord(LocationRecord locationRecord) {
        return locationRecord != null && (locationRecord.
                itemType == TileAdapter.ViewHolderItemType.TILE);
    }

    /**
     * Matches TIP_VIEW only, not TIP_SLS_VIEW.
     */
    protected boolean isTipViewRecord(LocationRecord locationRecord) {
        return locationRecord != null && (locationRecord.
                itemType == TileAdapter.ViewHolderItemType.TIP_VIEW);
    }

    /**
     * Callback for doForEachTile; returning false stops the iteration.
     */
    @FunctionalInterface
    public interface TileViewFunction {
        boolean invoke(final TileView tile);
    }
}

/*
 * Lays out a horizontal home screen row in a RecyclerView: a clock at position 0, then sections
 * made of a title, an underline, an optional ellipsis button and tiles. Positions come from
 * SectionGeometry objects handed in through setAllSectionsGeometry, where each section's item
 * rects are relative to the section's start and are shifted by a running x cursor.
 * onLayoutChildren resets the cursor and calls fillViewFromLeftToRight, which records every item's
 * unscrolled rect in mItemLayoutLocation. scrollHorizontallyBy moves the shared x offset, recycles
 * children that went far off screen, then fills forward or refills backward from those recorded
 * rects. Geometry must be set before any layout with more than one item, and the backward fill
 * only restores positions that an earlier forward pass recorded.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.common.EllipsisButton;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.recycler.RecyclerItem.VHItemType;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TilePresenter.TileMode;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rects kept in mItemLayoutLocation and LayoutState are in unscrolled content coordinates; on
 * screen each view sits at that x minus mLayoutState.mXOffset, and its y is used as is.
 */
public class HomeLayoutManager extends RecyclerView.LayoutManager {

    private final String TAG = "HomeScreenLayoutManager";
    /**
     * Sets how far the clock fades: it is fully transparent once the offset reaches its width
     * divided by 0.7 plus its left edge. Example: left 40 and width 350 give 540, so at offset 270
     * the alpha is (540 - 270) / 540 = 0.5.
     */
    private final float  CLOCK_ANIMATION_COEF = 0.7f;
    /**
     * Width of one large tile; it also serves as the off-screen margin mExtraSpace and as the
     * column width when grouping views for recycling.
     */
    private final int TILE_WIDTH_LARGE;
    private final int UNDERLINE_HEIGHT;
    private final int RECENT_LEFT_MARGIN;
    private final int SECTION_MARGIN;
    private final int SECTION_TITLE_UNLINE_SPACE;
    private final int SECTION_UNDERLINE_TILE_SPACE;


    /**
     * Maps an adapter position to its unscrolled rect. The forward fill only writes positions not
     * yet present, except the clock, whose entry is overwritten each time; the backward fill reads
     * from it and stops at the first position it lacks.
     */
    private Map<Integer, Rect> mItemLayoutLocation = new HashMap<Integer, Rect>();

    /**
     * RecyclerView width taken in reset(); the scroll limit keeps the offset at most half of this
     * short of the rightmost laid out edge.
     */
    private int mRecycleViewSize;

    //Pre-cal the max width of the screen
    private int mMaxViewportWidth = 1092;

    //To store all sections' geometry info
    protected Map<Long, SectionGeometry> mAllSectionsGeometry = new HashMap<Long, SectionGeometry>();

    //Under edit mode
    private boolean mIsInEditMode = false;
    /**
     * Section whose items get TileMode.EDIT while edit mode is on; items of every other section
     * get EDIT_INACTIVE.
     */
    private long mSectionIdForEdit;

    private boolean mNeedEditInActive = false;

    /**
     * Used to read dimension resources during layout.
     */
    protected Context mContext;
    /**
     * The single cursor and offset state that the forward fill, the backward fill and scrolling
     * all read and change.
     */
    private LayoutState mLayoutState;
    /**
     * Handed to each tile as it is placed, in both fill directions.
     */
    private TileClickCallback mTileClickCallback;
    /**
     * Attached only to tiles of the favorites section, which are the only ones with drag gestures
     * enabled.
     */
    private TileView.OnDragDropListener mDnDListener;

    /**
     * Read during each fill to enable or disable web-app and add-new tiles.
     */
    private boolean mIsConnectedToInternet = true;

    /**
     * Section the forward fill is currently in; a section title switches it, and underline and
     * ellipsis items read its width from it.
     */
    private SectionGeometry mCurrentSectionGeometry = null;
    /**
     * Item rects of mCurrentSectionGeometry, indexed by mLayoutState.mSectionItemPosition, where
     * index 0 is the title and index 1 the underline.
     */
    private List<Rect> mCurrentSectionItemsGeometry = null;

    /**
     * Returned by canScrollHorizontally, so turning it off stops RecyclerView from sending
     * horizontal scrolls.
     */
    private boolean mIsScrollEnable = true;

    //Extra space to decide when to inflate/deflate children
    private int mExtraSpace;

    /**
     * Set during the backward fill when a section's underline, which is skipped in normal order,
     * still has to be re-added before that section's next tile.
     */
    private boolean mUnderLineNeedInsert = false;

    /**
     * When true, tiles added by the backward fill go to child index 1, behind an underline at
     * index 0, instead of index 0.
     */
    private boolean mInsertAfterUnderline = false;

    /**
     * Per-layout cursor state. Its own reset() clears the cursor, max x and button state but keeps
     * mXOffset, the stored section starts and the section count, so the scroll position and resume
     * points survive a relayout.
     */
    private static class LayoutState {

        //Current x position for the next tile view
        private int mLastX;

        /**
         * Index of the next item inside the current section's item geometry list; a title sets it
         * to 1, and each underline or tile adds 1.
         */
        private int mSectionItemPosition;

        //X offset as the Recycleview scrolls
        private int mXOffset;

        //Max X location of all laid out tile views
        private int mLayoutMaxX;

        //Width of the previously laid out section
        private int mPreviousSectionWidth;

        /**
         * Unscrolled x at which each section (by id) starts, so a later fill that begins inside a
         * section can resume from its stored left edge instead of from 0.
         */
        private Map<Long , Integer> mSectionStartLocation = new HashMap<Long, Integer>();

        /**
         * Vertical distance from the top of the row to the tile area: title height plus the title
         * spacing, underline height and underline spacing.
         */
        private int mSpaceBetweenTitleAndTile;

        /**
         * Number of sections at the end of the last full layout; onLayoutChildren compares it with
         * the current count to tell an in-section edit from an added or removed section.
         */
        private long mNumOfSections;

        /**
         * State given to the ellipsis button in the forward fill and reused by the backward fill
         * when the button scrolls back into view.
         */
        private EllipsisButton.ButtonState mButtonState;

        //for two situations, one is editing in the middl; the other one is all deleted
        private boolean mEditInMiddleSection;

        /**
         * Clears only the per-pass cursor; the mode-independent disabled state is the button state
         * until an ellipsis item is laid out again.
         */
        private void reset() {
            mLastX = 0;
            mLayoutMaxX =0;
            mPreviousSectionWidth = 0;
            mButtonState = EllipsisButton.ButtonState.STATE_DISABLED;
            mEditInMiddleSection = false;
        }
    }


    /**
     * Reads all spacing dimensions once; the resource values decide every horizontal and vertical
     * gap used by both fill passes.
     */
    public HomeLayoutManager(Context context) {
        mContext = context;
        mLayoutState = new LayoutState();

        Resources resources = context.getResources();
        TILE_WIDTH_LARGE = resources.getDimensionPixelSize(R.dimen.large_tile_width);
        UNDERLINE_HEIGHT = resources.getDimensionPixelSize(R.dimen.line_thickness);
        RECENT_LEFT_MARGIN = resources.getDimensionPixelSize(R.dimen.recent_left_margin);
        SECTION_MARGIN = resources.getDimensionPixelSize(R.dimen.favorites_left_margin);
        SECTION_TITLE_UNLINE_SPACE = resources.getDimensionPixelSize(R.dimen.section_title_bottom_margin);
        SECTION_UNDERLINE_TILE_SPACE = resources.getDimensionPixelSize(R.dimen.section_line_bottom_margin);

        // Views are still added while within one large tile width beyond either edge of the
        // viewport.
        mExtraSpace = TILE_WIDTH_LARGE;
    }

    /**
     * Current horizontal scroll in pixels, as stored in the layout state rather than read from
     * child positions.
     */
    public  int getScrollX() {
        return mLayoutState.mXOffset;
    }


    /**
     * The row scrolls only horizontally.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * A null argument is replaced by a new default TileClickCallback, so this setter never stores
     * null.
     */
    public void setTileClickCallback(TileClickCallback callback) {
        if (callback == null) {
            mTileClickCallback = new TileClickCallback();
        } else {
            mTileClickCallback = callback;
        }
    }

    /**
     * The listener is attached only to favorites tiles as they are placed; tiles already placed
     * keep the one they had.
     */
    public void setDnDLister(TileView.OnDragDropListener listener) {
        mDnDListener = listener;
    }

    public void setNeedEditInActive(boolean needEditInActive) {
        this.mNeedEditInActive = needEditInActive;
    }

    /**
     * Entering edit mode does not set mEditInMiddleSection; onLayoutChildren decides that. Leaving
     * edit mode clears it so the next forward fill adds section spacing normally again.
     */
    public void setInEditMode(boolean inEditMode, long sectionId) {
        mIsInEditMode = inEditMode;
        mSectionIdForEdit = sectionId;

        if (!inEditMode) {
            mLayoutState.mEditInMiddleSection = false;
        }
    }

    /**
     * Children get wrap-content params; their real size comes from the measure calls in this
     * class.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return  new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes effect on the next scroll RecyclerView asks about.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.mIsScrollEnable = scrollEnabled;
    }

    /**
     * Reports the flag set through setScrollEnabled.
     */
    @Override
    public boolean canScrollHorizontally() {
        return mIsScrollEnable;
    }

    /**
     * Keeps the given map itself; later changes to it are seen by the next layout. While it is
     * empty, layouts with more than one item are skipped.
     */
    public void setAllSectionsGeometry(Map<Long, SectionGeometry> allSectionGeometry)
    {
        this.mAllSectionsGeometry = allSectionGeometry;
    }

    /**
     * Applied to web-app and add-new tiles the next time they are placed.
     */
    public void setIsConnectedToInternet(boolean isConnectedToInternet) {
        this.mIsConnectedToInternet = isConnectedToInternet;
    }

    /**
     * The viewport limit is the current width plus the extra margin; for example, a width of 1080
     * and an extra margin of 300 would give 1380.
     */
    private void reset() {
        mRecycleViewSize = getWidth();
        mMaxViewportWidth = mRecycleViewSize+mExtraSpace;
        mLayoutState.reset();
    }

    /**
     * Full layout. It runs only after a structure change, and in edit mode it can restart from the
     * edited section while keeping earlier positions, so items before it stay where they were.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                                 RecyclerView.State state) {

        int itemCount = state.getItemCount();

        // Nothing to place for an empty adapter, and no predictive pre-layout pass is done.
        if (itemCount == 0 || state.isPreLayout()) {
            return;
        }

        // Without a structure change the children already attached stay as they are.
        if (!state.didStructureChange()) return;

        // Item geometry comes only from mAllSectionsGeometry, so nothing beyond a lone item can be
        // placed before it arrives.
        if (itemCount > 1 && mAllSectionsGeometry.size() == 0){
            //No Geometry information is given yet
            return;
        }

        //Reset state;
        reset();

        //The previous map is used to recover those previous placed items.
        Map<Integer, Rect> previousMap = new HashMap<Integer, Rect>(mItemLayoutLocation);
        // Every location is recomputed from here on, except those copied back from previousMap
        // below.
        mItemLayoutLocation.clear();

        // Default is a full layout that starts with the clock at position 0.
        int startPos = 0;

        //Any editing ongoing
        if (mIsInEditMode) {
            // The same section count as the last layout means items changed inside existing
            // sections; a different count clears the stored section starts so each section's x is
            // recomputed from 0.
            if (mAllSectionsGeometry.size()==mLayoutState.mNumOfSections ) {
                //In the middle of normal update item in middle of the list
                //Need to identify which item needs update
                //Need to figure out first position that require data update
                View v = null;
                // Looks for the first attached child that is not an underline; its position tells
                // which section to relayout.
                for (int i = 0; i < getChildCount(); i++) {
                    v = getChildAt(i);

                    if (!(v instanceof UnderlineView)) {
                        break;
                    }
                }

                // findSectionId returns 0 for a position outside every section, such as the clock,
                // which leads to a full layout.
                int pos = getPosition(v);
                long sId = findSectionId(pos);

                if (sId > 0) {

                    // The Recent section is the first one, so relaying out from it needs no skip
                    // of the section-spacing step for the restart title.
                    if (sId != DatabaseInitializer.RECENT_SECTION_ID) {
                        //Editing a section other than the Recent section means editing in the middle
                        mLayoutState.mEditInMiddleSection = true;
                    }


                    //Only need to layout items within the changed tile's section i.e. found section and after
                    startPos = mAllSectionsGeometry.get(sId).getSectionStartPosition();
                    //Keep the previous locations of items placed before the first visible item
                    for (Map.Entry<Integer, Rect> entry: previousMap.entrySet()) {
                        // Positions before the first visible one keep their old rects. Because the
                        // forward fill writes only missing keys, these are not replaced, while
                        // positions from the visible one onward get fresh rects.
                        if (entry.getKey() < pos) {
                            mItemLayoutLocation.put(entry.getKey(), entry.getValue());
                        }
                    }

                } else {
                    // Position outside every section: relayout everything from the clock.
                    startPos = 0;
                }
            } else {
                mLayoutState.mSectionStartLocation.clear();
            }
        }

        previousMap.clear();

        // All children are detached so the fill below can add them back in position order.
        detachAndScrapAttachedViews(recycler);

        // The forward fill resumes from the section start stored for startPos's section, or from x
        // 0 when none was stored.
        fillViewFromLeftToRight(recycler, state, false,startPos, itemCount);

        //After fill, assign the section count for tracking the edit status;
        mLayoutState.mNumOfSections = mAllSectionsGeometry.size();
    }


    /**
     * Moves the shared offset by dx, recycles far-off children, shifts the rest and fills toward
     * the direction of travel. The offset is clamped at 0 on the left, and a step to the right is
     * refused when it would pass the right limit.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {

        int itemCount = state.getItemCount();
        int childCount = getChildCount();

        if (childCount == 0 || itemCount == 0) {
            return 0;
        }

        // Kept so the applied movement can be measured after clamping.
        int xOffsetBefore = mLayoutState.mXOffset;
        int undisplayedItemStartIndex = 0;
        int undisplayedItemEndIndex = 0;

        mLayoutState.mXOffset += dx;

        // The offset never goes below 0, so the clock is the leftmost content.
        if ( mLayoutState.mXOffset < 0) {
            mLayoutState.mXOffset = 0;
        }

        // Refuses the whole step rather than clamping it. Example: max x 5000 and width 1080 give
        // a limit of 4460; at offset 4400 a dx of 100 would give 4500, so it is undone and 0 is
        // returned.
        if (dx > 0 && (mLayoutState.mXOffset > (mLayoutState.mLayoutMaxX - mRecycleViewSize / 2)) ) {
            //Stop scrolling when there more empty space on the right
            //Make sure at least last tile visible by subtracting half screen
            mLayoutState.mXOffset -= dx;
            return 0;
        }

        if (mLayoutState.mXOffset < 0) {
            mLayoutState.mXOffset = 0;
        }

        // Movement actually applied after clamping. Example: offset 30 and dx -100 clamp to 0, so
        // delta is -30.
        int delta = mLayoutState.mXOffset - xOffsetBefore;

        // Nothing moved, so no child needs recycling or adding.
        if (delta == 0) {
            return delta;
        }

        //Adjust the Clock opacity
        View clockView = getChildAt(0);
        // Fades the clock only while it is child 0 and edit mode is off, using the same fade
        // distance as the forward fill.
        if (VHItemType.valueOf(getItemViewType(clockView)) == VHItemType.CLOCK_VIEW
                && !mIsInEditMode) {
            float fullWidth = (clockView.getRight() - clockView.getLeft()) / CLOCK_ANIMATION_COEF + clockView.getLeft();

            float remaining = fullWidth-mLayoutState.mXOffset;
            if (remaining <0 ) {
                clockView.setAlpha(0.0f);
            } else {
                clockView.setAlpha(remaining / fullWidth);
            }
        }

        // Moving back toward the start: the items before the first visible one are filled
        // leftward.
        if (delta <= 0 ) {
            //Scrolling back
            View firstView = null;
            // Skips leading underlines. mInsertAfterUnderline becomes true when exactly one
            // underline sits at index 0, false when two or more lead, and stays as it was when
            // child 0 is not an underline.
            for (int i = 0; i < getChildCount(); i++) {
                firstView = getChildAt(i);

                if (!(firstView instanceof UnderlineView)) {
                    break;
                }

                if ((i == 0)) {
                    mInsertAfterUnderline = true;
                } else {
                    mInsertAfterUnderline = false;
                }
            }

            //No laid out children
            if (firstView == null) {
                undisplayedItemStartIndex = 0;
                undisplayedItemEndIndex = 0;
                delta = 0;
            } else  {
                // The backward fill begins at the position just before this one.
                undisplayedItemStartIndex = getPosition(firstView);
            }
        } else {
            //Move to right
            View lastView = getChildAt(getChildCount()-1);
            undisplayedItemStartIndex = getPosition(lastView)+1;
            undisplayedItemEndIndex = itemCount;
            // Any pending underline insert from earlier backward scrolling is dropped once the
            // direction changes.
            mUnderLineNeedInsert = false;
        }

        // Recycling checks children at their positions from before this step's shift.
        recycleInvisibleChildren(recycler, delta);

        // A growing offset moves content left on screen.
        offsetChildrenHorizontal(-delta);

        if (delta > 0) {
            fillViewFromLeftToRight(recycler, state, true,
                    undisplayedItemStartIndex, undisplayedItemEndIndex);
        } else {
            // Walks from the item before the first visible one down to position 0.
            fillViewFromRightToLeft(recycler, state,
                    undisplayedItemStartIndex-1, undisplayedItemEndIndex);
        }

        return dx;
    }

    /**
     * Refills leftward by prepending views at their recorded rects. It stops at the first position
     * without a recorded rect and returns once an item lies well left of the viewport. Underlines
     * are skipped in order and re-added before the next tile of their section.
     */
    private void fillViewFromRightToLeft(RecyclerView.Recycler recycler,
                                         RecyclerView.State state, int startItemPosition, int endItemPosition) {

        int itemCount = state.getItemCount();

        // A negative start means the first visible item is position 0, so there is nothing before
        // it.
        if (itemCount <= 0 || startItemPosition < 0)
        {
            return;
        }

        // When the start position is the last item of a real section (the next position belongs
        // elsewhere), that section's underline sits left of its visible tiles and must be added
        // again.
        long nextSectionId = findSectionId(startItemPosition+1);
        long currentSectionId = findSectionId(startItemPosition);

        if (currentSectionId != nextSectionId &&  currentSectionId !=0) {
            if (!mUnderLineNeedInsert) {
                mUnderLineNeedInsert = true;
            }
        }

        // Left edge of the first filled item's column, derived as its right edge minus one large
        // tile width; items in that column are never cut off by the distance check.
        int lastLeft = 0;
        VHItemType type;

        for (int i = startItemPosition; i >= endItemPosition && i>= 0;  i--) {

            View child = recycler.getViewForPosition(i);

            // The forward pass never recorded this position, so there is no rect to restore it
            // from.
            if (!mItemLayoutLocation.containsKey(i)) {

                Log.d(TAG, "Location doesn't contain pos at " + i);
                break;
            }

            // Underlines are added only through the mUnderLineNeedInsert path, so the
            // title-before-tiles order of children stays intact.
            if (child instanceof UnderlineView) {
                continue;
            }

            Rect rect = mItemLayoutLocation.get(i);

            // Stops once an item's right edge is more than 200 pixels left of the viewport, unless
            // it shares the first column or is position 0 or 1. Example: offset 2000 and right
            // edge 1700 give -300, which stops the fill.
            if (rect.right - mLayoutState.mXOffset < -200 &&
                    (rect.left != lastLeft) && i> 1) {
                //Ignore views which are completely out of visible viewport
                return;
            }

            // Only the first placed item sets the column.
            if (lastLeft == 0) {
                lastLeft = rect.right- TILE_WIDTH_LARGE;
            }

            type = VHItemType.valueOf(getItemViewType(child));

            switch (type) {

                case EMPTY:
                case TILE:

                    TileView tile = (TileView)child;
                    TileContract.Presenter presenter = tile.getPresenter();

                    tile.setClickCallback(mTileClickCallback);

                    // Favorites tiles get drag and drop, and their presenters keep their adapter
                    // position.
                    if (presenter.getSectionId() == DatabaseInitializer.FAVORITES_SECTION_ID) {
                        tile.setOnDragDropListener(mDnDListener);
                        tile.enableDragGesture(true);
                        //Store the non-changing item position
                        //Assume all Requested item position ranged from 0 to getItemCount() -1
                        //Notice that item position for each tile view should never be changed
                        // Even under some edit mode, it needa to be retained for reference
                        presenter.setItemPosition(i);
                    }

                    // Web-app and add-new tiles follow the connection state.
                    if (presenter.isWebApp() || presenter.isAddNew()) {
                        //Set enable/disable according to internet connection status
                        presenter.setIsEnabled(mIsConnectedToInternet);
                    }

                    //Set mode
                    currentSectionId = presenter.getSectionId();

                    // Same rule as getEditMode, applied to the tile's own section.
                    TileMode mode = mIsInEditMode ?
                            (currentSectionId == mSectionIdForEdit ? TileMode.EDIT: TileMode.EDIT_INACTIVE)
                            : TileMode.NORMAL;

                    presenter.setMode(mode);

                    //Add underline first
                    if (mUnderLineNeedInsert) {
                        // Returns the start position of the tile's section plus one, which is
                        // where that section's underline sits; 0 means no section contains the
                        // tile.
                        int underlinePos = findUnderlinePosFromPreviousSection(i);
                        if (underlinePos !=0) {
                            View v = recycler.getViewForPosition(underlinePos);

                            Rect r = mItemLayoutLocation.get(underlinePos);

                            // Moves the recorded unscrolled rect into screen coordinates before
                            // layout.
                            r = new Rect(r.left-mLayoutState.mXOffset, r.top,
                                    r.right-mLayoutState.mXOffset, r.bottom);

                            int len = r.right-r.left;
                            // Prepended at index 0; tiles that follow then go to index 1 so they
                            // stay behind it.
                            addUnderlineView(v, r, len, mode,false);

                            mUnderLineNeedInsert = false;
                            mInsertAfterUnderline = true;
                        }
                    }

                    // Tiles size themselves; only the layout rect below decides their place.
                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    child.layout(rect.left-mLayoutState.mXOffset, rect.top, rect.right-mLayoutState.mXOffset, rect.bottom);

                    // Index 1 keeps a leading underline in front; otherwise the tile becomes the
                    // new first child.
                    if (mInsertAfterUnderline) {
                        addView(child, 1);
                    } else {
                        addView(child, 0);
                    }
                    break;

                // The clock is the leftmost item and goes to child index 0.
                case CLOCK_VIEW:
                    //Adjust opacity according to current mode
                    Utils.setViewOpacityByMode(child,
                            mIsInEditMode ? TileMode.EDIT_INACTIVE : TileMode.NORMAL);

                    //Only widthspec matters
                    child.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDimensionPixelSize(R.dimen.time_width),
                            View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    child.layout(rect.left-mLayoutState.mXOffset, rect.top,
                            rect.right-mLayoutState.mXOffset, rect.bottom);

                    //Place at first place
                    addView(child, 0);
                    break;

                // Titles are prepended; reaching one means the previous section's items come next
                // in this backward walk.
                case SECTION_TITLE:

                    //Adjust opacity according to current mode
                    Utils.setViewOpacityByMode(child,
                            mIsInEditMode ? (currentSectionId == mSectionIdForEdit ? TileMode.EDIT: TileMode.EDIT_INACTIVE)
                                    : TileMode.NORMAL);

                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    child.layout(rect.left-mLayoutState.mXOffset, rect.top, rect.right-mLayoutState.mXOffset, rect.bottom);

                    //Place at first place
                    addView(child, 0);

                    // Position 1 is the first section's title; for any later title, the previous
                    // section's underline has to be re-added before its tiles.
                    if (i>1) {
                        //Means beyond the Recent section
                        mUnderLineNeedInsert = true;
                    }

                    mInsertAfterUnderline = false;
                    break;

                // Reuses the button state from the last forward pass; its mode comes from the
                // section of the most recently seen tile.
                case ELLIPSIS_VIEW:

                    ((EllipsisButton) child).setState(mLayoutState.mButtonState);
                    //To disable the button under edit mode, but to keep the visual update state
                    int buttonSize = mContext.getResources().getDimensionPixelSize(R.dimen.recent_apps_button_size);
                    addEllipsisView(child, rect, buttonSize, getEditMode(currentSectionId), false);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Places items in position order from startItemPosition, advancing a running x cursor per
     * section and recording each unscrolled rect. It breaks out once an item's left edge passes
     * the viewport limit, and adds a view only when it is not too far left. In scrolling mode it
     * appends after existing children.
     */
    private void fillViewFromLeftToRight(RecyclerView.Recycler recycler,
                                         RecyclerView.State state, boolean scrolling,
                                         int startItemPosition, int endItemPosition) {

        /*
        We have to fetch the View from Adapter created Viewholder for sure, there is no
        other way so far; RecycleView has cahce for caching the viewholder. so if the view
        has been stored in the cached, then after getViewfromposition it will be reused.
        Resume: the get is needed anyway.
        */

        VHItemType type;
        View child;
        long sectionId = 0;

        int itemCount = state.getItemCount();

        if (itemCount <= 0)
        {
            return;
        }

        //Position 0 is not inside any section, so look up the section from position 1
        int searchPosition = startItemPosition;
        // The clock at position 0 is in no section, so the search uses position 1, which lies in
        // the first section.
        if (searchPosition == 0) searchPosition = 1;

        //Get position for calculating geometry information of current section
        for (SectionGeometry geometry : mAllSectionsGeometry.values()) {

            int posStart = geometry.getSectionStartPosition();
            int numOfItemsInSection = geometry.getNumberOfItmesWithinSection();

            if (posStart <= searchPosition && (posStart + numOfItemsInSection) > searchPosition) {
                mCurrentSectionGeometry = geometry;

                //Store a reference to item geometry inforamtion within a current section
                mCurrentSectionItemsGeometry = geometry.getItemsGeometry();
                sectionId = geometry.getSectionId();

                if (mLayoutState.mSectionStartLocation.containsKey(sectionId)) {
                    //Retrieve previously stored section location if any
                    int location = mLayoutState.mSectionStartLocation.get(sectionId);
                    mLayoutState.mLastX = location;

                    mLayoutState.mSectionItemPosition = searchPosition - geometry.getSectionStartPosition();
                } else {
                    //Normal update new data since this is not displayed yet
                    mLayoutState.mLastX = 0;
                    mLayoutState.mSectionItemPosition = 0;
                }

                break;
            }
        }

        //Now we start build items from current position onward
        for (int i = startItemPosition; i < endItemPosition; i++) {

            //Notice this can get things from recycle view cache
            child = recycler.getViewForPosition(i);

            type = VHItemType.valueOf(getItemViewType(child));

            //Left view end position not within current view port. done;
            if (mCurrentSectionItemsGeometry != null
                    && mLayoutState.mSectionItemPosition < mCurrentSectionItemsGeometry.size())
            {
                Rect calculatedLocation = mCurrentSectionItemsGeometry.get(mLayoutState.mSectionItemPosition);

                int left = mLayoutState.mLastX + calculatedLocation.left - mLayoutState.mXOffset;

                if (!(child instanceof UnderlineView)) {

                    //Underline should be drawn even though item's left is out of visible viewport
                    if (left > mMaxViewportWidth) {
                        break;
                    }
                }
            }

            switch (type) {

                case SECTION_TITLE:

                    // Title view spans whole section
                    sectionId = findSectionId(i);

                    //Update the section width for the previous section since the current section tells it stops
                    if (i == 1) {
                        if (startItemPosition == 0) {
                            mLayoutState.mLastX = mLayoutState.mLastX + RECENT_LEFT_MARGIN + SECTION_MARGIN;
                        }
                    } else if (!mLayoutState.mEditInMiddleSection || i != startItemPosition) {
                        //Add the required spacing started from 2nd section
                        mLayoutState.mPreviousSectionWidth = mCurrentSectionGeometry.getSectionWidth();
                        mLayoutState.mLastX += mLayoutState.mPreviousSectionWidth + SECTION_MARGIN;
                    }

                    //Due to the section starts-margin consideration, the current geometry
                    //should be overridden by new one here
                    mCurrentSectionGeometry = mAllSectionsGeometry.get(sectionId);
                    mCurrentSectionItemsGeometry = mCurrentSectionGeometry.getItemsGeometry();

                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    int right = mLayoutState.mLastX + child.getMeasuredWidth();

                    Rect rect = new Rect(mLayoutState.mLastX, 0, right, child.getMeasuredHeight());

                    // The first rect recorded for a position is kept, so rects preserved by
                    // onLayoutChildren are not overwritten.
                    if (!mItemLayoutLocation.containsKey(i)) {
                        mItemLayoutLocation.put(i, rect);
                    }

                    checkLayoutMaxX(right);

                    //Update each section's last position
                    if (mLayoutState.mSectionStartLocation.containsKey(sectionId)) {
                        mLayoutState.mSectionStartLocation.remove(sectionId);
                    }

                    // Records where this section starts so a later fill that begins inside it can
                    // resume here.
                    mLayoutState.mSectionStartLocation.put(sectionId, mLayoutState.mLastX);

                    // The title is item 0 of the section, so the next item, the underline, is item
                    // 1.
                    mLayoutState.mSectionItemPosition = 1;

                    // Example: title height 60, spacing 16, underline 2 and spacing 24 put the
                    // tiles 102 pixels down.
                    mLayoutState.mSpaceBetweenTitleAndTile = child.getMeasuredHeight()+ SECTION_TITLE_UNLINE_SPACE
                            + UNDERLINE_HEIGHT + SECTION_UNDERLINE_TILE_SPACE;

                    // Uses the right edge of the section's second item; if even that is left of
                    // the extra margin, the title view is not added, though its rect and the
                    // cursor updates are kept.
                    int nextLeftPos = mLayoutState.mLastX+
                            mCurrentSectionItemsGeometry.get(mLayoutState.mSectionItemPosition).right-mLayoutState.mXOffset;

                    if (nextLeftPos < -mExtraSpace) break;

                    addTitleView(child, new Rect(rect.left-mLayoutState.mXOffset, rect.top,
                            rect.right-mLayoutState.mXOffset, rect.bottom), getEditMode(sectionId), true);
                    break;

                case UNDERLINE:

                    // The underline spans the full section width and sits one title-plus-spacing
                    // below the top.
                    int width = mCurrentSectionGeometry.getSectionWidth();

                    //Underline appears right below the section title, so the offset should be section title height+ mLastX
                    int spaceBetweenItemAndUnderline = mLayoutState.mSpaceBetweenTitleAndTile-UNDERLINE_HEIGHT-SECTION_UNDERLINE_TILE_SPACE;

                    Rect underlineLoc = new Rect(mLayoutState.mLastX, spaceBetweenItemAndUnderline,
                            mLayoutState.mLastX + width, spaceBetweenItemAndUnderline + UNDERLINE_HEIGHT);

                    if (!mItemLayoutLocation.containsKey(i)) {
                        mItemLayoutLocation.put(i, underlineLoc);
                    }

                    // Advanced before the visibility check, so the tile index stays correct even
                    // when the underline view is not added.
                    mLayoutState.mSectionItemPosition++;

                    //Underline currently spans whole section

                    rect = new Rect(mLayoutState.mLastX -mLayoutState.mXOffset, spaceBetweenItemAndUnderline,
                            mLayoutState.mLastX + width -mLayoutState.mXOffset,
                            spaceBetweenItemAndUnderline + UNDERLINE_HEIGHT);

                    // Too far left to show: the location is still recorded for the backward fill.
                    if (rect.right < -mExtraSpace) break;

                    addUnderlineView(child, rect,width, getEditMode(sectionId), true);
                    break;

                // The button shows a collapse state for sections with more than 11 items and an
                // expand state otherwise, and sits at the top right corner of the section.
                case ELLIPSIS_VIEW:

                    EllipsisButton button = (EllipsisButton) child;
                    int itemNum = mCurrentSectionGeometry.getNumberOfItmesWithinSection();

                    if (itemNum > 11) {
                        mLayoutState.mButtonState = EllipsisButton.ButtonState.STATE_COLLAPSE_ENABLED;
                    } else {
                        mLayoutState.mButtonState = EllipsisButton.ButtonState.STATE_EXPAND_ENABLED;
                    }

                    button.setState(mLayoutState.mButtonState);
                    int cWidth = mCurrentSectionGeometry.getSectionWidth();

                   int topMarget = mContext.getResources().getDimensionPixelSize(R.dimen.section_running_apps_top_margin);
                   int bSize = mContext.getResources().getDimensionPixelSize(R.dimen.recent_apps_button_size);
                    rect = new Rect(mLayoutState.mLastX +cWidth -bSize, topMarget,
                            mLayoutState.mLastX +cWidth, topMarget+bSize);

                    if (!mItemLayoutLocation.containsKey(i)) {
                        mItemLayoutLocation.put(i, rect);
                    }

                    // The rect stays unscrolled here because addEllipsisView subtracts the offset
                    // itself.
                    if (rect.right-mLayoutState.mXOffset < -mExtraSpace) break;

                   addEllipsisView(child, rect, bSize, getEditMode(sectionId),true);
                    break;

                // The clock resets the cursor to its left margin, so a full layout starts its x
                // positions from the clock.
                case CLOCK_VIEW:

                    int  leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.time_margin_left);
                    int topMarginTmp = mContext.getResources().getDimensionPixelSize(R.dimen.time_margin_top);

                    //Only widthspec is needed
                    child.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDimensionPixelSize(R.dimen.time_width),
                            View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    mLayoutState.mLastX = leftMargin;

                    rect = new Rect(mLayoutState.mLastX, topMarginTmp,
                            mLayoutState.mLastX +child.getMeasuredWidth(),
                            topMarginTmp+child.getMeasuredHeight());

                    // Written unconditionally, unlike other items, so the clock's rect follows
                    // each remeasure.
                    mItemLayoutLocation.put(i, rect);

                    mLayoutState.mLastX += child.getMeasuredWidth();

                    //The time view should always be the very first item
                    checkLayoutMaxX(mLayoutState.mLastX);

                    // Its rect and the cursor advance are still recorded when the clock is too far
                    // left to add.
                    if (rect.right-mLayoutState.mXOffset < -mExtraSpace) break;

                    child.layout(rect.left-mLayoutState.mXOffset, rect.top, rect.right-mLayoutState.mXOffset, rect.bottom);

                    addView(child);
                    // In edit mode the clock keeps a fixed inactive opacity; otherwise it fades
                    // with the offset.
                    if (mIsInEditMode) {
                        Utils.setViewOpacityByMode(child, TileMode.EDIT_INACTIVE);
                    } else {
                        float fullWidth = (rect.right - rect.left) / CLOCK_ANIMATION_COEF + rect.left - mLayoutState.mXOffset;

                        float remaining = fullWidth-mLayoutState.mXOffset;
                        if (remaining < 0) {
                            child.setAlpha(0.0f);
                        } else {
                            child.setAlpha(remaining / fullWidth);
                        }
                    }
                    break;

                // Tiles take their rect from section geometry, shifted right by the section's
                // start x and down by the title block.
                case TILE:
                case EMPTY:

                    TileView tile = (TileView) child;
                    TileContract.Presenter presenter = tile.getPresenter();

                    if (presenter.isWebApp() || presenter.isAddNew()) {
                        //Set enable/disable according to internet connection status
                        presenter.setIsEnabled(mIsConnectedToInternet);
                    }

                    sectionId = presenter.getSectionId();

                    // Assumes the index is within the section's item list; the check at the top of
                    // the loop only guards the viewport break.
                    rect = mCurrentSectionItemsGeometry.get(mLayoutState.mSectionItemPosition);

                    int left = mLayoutState.mLastX + rect.left;
                    int top = rect.top+ mLayoutState.mSpaceBetweenTitleAndTile;
                    right = mLayoutState.mLastX + rect.right;
                    int bottom = rect.bottom+ mLayoutState.mSpaceBetweenTitleAndTile;

                    if (!mItemLayoutLocation.containsKey(i)) {
                        mItemLayoutLocation.put(i, new Rect(left, top, right, bottom));
                    }

                    //Check whether current processed X position is larger than max
                    checkLayoutMaxX(right);

                    Rect location = new Rect(left- mLayoutState.mXOffset, top,
                            right - mLayoutState.mXOffset, bottom);

                    // A tile is added only when its right edge is within the extra margin; its
                    // rect and the index advance happen either way.
                    if (location.right >= -mExtraSpace) {
                        addTileView(child, i, sectionId, location);
                        tile.setClickCallback(mTileClickCallback);

                        if (sectionId == DatabaseInitializer.FAVORITES_SECTION_ID) {
                            tile.setOnDragDropListener(mDnDListener);
                            tile.enableDragGesture(true);

                            //Store the non-changing item position
                            //Notice that item position for each tile view should never be changed
                            // Even under some edit mode, it needa to be retained for reference
                            presenter.setItemPosition(i);
                        }
                    }
                    mLayoutState.mSectionItemPosition++;
                    break;
            }
        }
    }

    /**
     * Removes children far off the side being left behind. After the first removed view, others in
     * the same large-tile column are removed with it. Views are collected first and removed after
     * the loop so child indexes stay valid while scanning.
     */
    private void recycleInvisibleChildren(RecyclerView.Recycler recycler, int delta) {
        List<View> childToRemove = new ArrayList<View>();
        int count = getChildCount();
        int lastRightX = -100000;
        int checkPos = 0;

        // Positive delta: content moves left, so children left of the extra margin are removed.
        if (delta > 0) {
            //When scrolling Left
            for (int i =0; i < count;  i++) {

                View child = getChildAt(i);

                int left = child.getLeft();
                int right = child.getRight();

                // Underlines are removed only when their right edge is past the margin, since they
                // span a whole section.
                if (child instanceof UnderlineView) {
                    //Remove Underline view that is out of the left boundary
                    if (right < -mExtraSpace) {
                        childToRemove.add(child);
                    }
                } else if (left < -mExtraSpace || right == lastRightX) {
                    //Remove view that is out of the left boundary
                    if (checkPos == 0) {
                        checkPos = left;
                        lastRightX = checkPos+TILE_WIDTH_LARGE;
                    }

                    childToRemove.add(child);
                }
            }
        } else {

            //When scrolling right

            for (int i =0; i < count;  i++) {

                View child = getChildAt(i);

                int left = child.getLeft();
                int right = child.getRight();

                if (child instanceof UnderlineView) continue;

                // Also removes views whose right edge is within the column set by the first
                // removed one.
                if (left > mMaxViewportWidth || right <= lastRightX) {
                    //Remove view beyond the right boundary or within the column of the first removed view
                    if (checkPos == 0) {
                        checkPos = left;
                        lastRightX = checkPos+TILE_WIDTH_LARGE;
                    }

                    childToRemove.add(child);

                } else {

                    // Kept view after a removed run: the max x shrinks by one tile width and the
                    // column tracking starts over.
                    if (checkPos != 0) {
                        //Subtract width of tile view for updating max
                        mLayoutState.mLayoutMaxX -= TILE_WIDTH_LARGE;
                    }

                    lastRightX = -100000;
                    checkPos = 0;
                }
            }
        }

        // Removal after the scan, since removing during it would shift getChildAt indexes.
        for (View v : childToRemove) {
            removeAndRecycleView(v, recycler);
        }
    }

    /**
     * Lays out a tile at a screen-coordinate rect and appends it. Tiles with non-empty label text
     * get a favorites or recent view id depending on their section.
     */
    private void addTileView(View item, int i, long sectionId,  Rect location) {

        TileView view = (TileView)item;

        TileMode mode = getEditMode(sectionId);
        view.getPresenter().setMode(mode);

        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        item.layout(location.left, location.top,
                location.right , location.bottom);

        String label = view.getLabelText();

        if (!label.equals("")) {
            if (sectionId != DatabaseInitializer.FAVORITES_SECTION_ID) {
                item.setId(R.id.tile_recent);
            } else {
                item.setId(R.id.tile_favorite);
            }
        }
        addView(item);
    }

    /**
     * The rect is already in screen coordinates; the underline is measured to exactly the given
     * width and the underline thickness, then appended or put at index 0.
     */
    private void addUnderlineView(View v, Rect l, int itemWidth, TileMode mode, boolean toEnd) {

        Utils.setViewOpacityByMode(v, mode);
        v.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(UNDERLINE_HEIGHT, View.MeasureSpec.EXACTLY));

        v.layout(l.left,l.top,l.right,l.bottom);

        if (toEnd) {
            addView(v);
        } else {

            addView(v, 0);
        }
    }

    /**
     * Does not measure; the caller measures the title before computing its rect.
     */
    private void addTitleView(View v, Rect l, TileMode mode, boolean toEnd) {
        Utils.setViewOpacityByMode(v, mode);
        v.layout(l.left,l.top,l.right,l.bottom);

        if (toEnd) {
            addView(v);
        } else {
            addView(v, 0);
        }

    }

    /**
     * Unlike the other add methods, takes an unscrolled rect and subtracts the offset itself,
     * measuring the button to an exact square of the given size.
     */
    private void addEllipsisView(View v, Rect l, int size, TileMode mode, boolean toEnd) {
        Utils.setViewOpacityByMode(v, mode);

        v.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));

        v.layout(l.left-mLayoutState.mXOffset,l.top,
                l.right-mLayoutState.mXOffset,l.bottom);

        if (toEnd) {
            addView(v);
        } else {
            addView(v, 0);
        }
    }

    /**
     * Grows the furthest right edge seen; the scroll limit and the recycling shrink step both use
     * it.
     */
    private void checkLayoutMaxX(int currentX) {
        if (currentX > mLayoutState.mLayoutMaxX) {
            mLayoutState.mLayoutMaxX = currentX;
        }
    }

    /**
     * Returns the id of the first section found whose range from its start up to start plus item
     * count (end excluded) contains the position, or 0 when none does. Example: start 1 and count
     * 8 cover positions 1 to 8.
     */
    public long findSectionId(int itemPos) {
        long sectionId = 0;

        for (SectionGeometry geometry : mAllSectionsGeometry.values()) {

            int posStart = geometry.getSectionStartPosition();
            int numOfItemsInSection = geometry.getNumberOfItmesWithinSection();

            if (posStart <= itemPos && (posStart + numOfItemsInSection) > itemPos) {
                sectionId = geometry.getSectionId();
                break;
            }
        }

        return sectionId;
    }

    /**
     * Looks up the map given through setAllSectionsGeometry by section id.
     */
    public SectionGeometry getSectionGeometry(long sectionId) {
        return mAllSectionsGeometry.get(sectionId);
    }

    /**
     * Finds the section containing the position and returns its start plus one, the underline slot
     * after its title. Example: start 9 and count 6 with position 12 give 10. Position 0 or no
     * match gives 0.
     */
    private int findUnderlinePosFromPreviousSection(int titlePos) {
        int startPos = 0;

        if (titlePos == 0) return 0;

        for (SectionGeometry g : mAllSectionsGeometry.values()) {
            int posStart = g.getSectionStartPosition();
            int itemNum = g.getNumberOfItmesWithinSection();

            if (posStart <= titlePos && (posStart + itemNum) > titlePos) {
                //found the start pos
                startPos = posStart+1;
                break;
            }
        }

        return startPos;
    }

    /**
     * Outside edit mode every section is NORMAL; in edit mode only the section being edited is
     * EDIT and the others are EDIT_INACTIVE.
     */
    private TileMode getEditMode(long sectionId) {
        return mIsInEditMode ? (sectionId == mSectionIdForEdit ? TileMode.EDIT: TileMode.EDIT_INACTIVE)
                : TileMode.NORMAL;
    }

    /**
     * Only clears the stored offset; attached children keep their positions until the next fill
     * places them.
     */
    public void scrollToStart() {
        mLayoutState.mXOffset = 0;
    }

}

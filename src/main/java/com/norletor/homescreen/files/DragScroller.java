package com.norletor.homescreen.files;

import android.content.res.Resources;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.recycler.TileRecyclerView;
import com.norletor.homescreen.recycler.TitleView;
import com.norletor.homescreen.tile.TileView;

/**
 * Support scrolling while dragging a TileView beyond borders while dragging.
 */
class DragScroller {

    /**
     * Constants
     */
    //Message id when scrolling is updated
    private static final int MSG_DO_SCROLLING = 0;
    //Message id when the left scroller size is updated (according to the number of tiles before the current one)
    private static final int MSG_UPDATE_LEFT_SCROLLER = 1;

    //The step in pixel to increase or decrease the scrolling offset
    private final int step;
    //The threshold which allows to see when the tile is near enough from the left to start scrolling on the left
    private final int leftMinXToScroll;
    //The threshold which allows to see when the tile is near enough from the right to start scrolling on the right
    private final int rightMinXToScroll;
    //The delay between two scrolling steps in millisecond
    private static final int SCROLLING_DELAY_MS = 20;
    //The delay between two left scroller size updates in millisecond
    private static final int UPDATE_SCROLLER_DELAY_MS = 200;
    //The width of large left scroller allowing to detect the near left border
    private final int largeDetectorWidth;
    //The width of smaller left scroller
    private final int smallDetectorWidth;

    //The RecyclerView on which the scrolling is performed
    private TileRecyclerView mFilesScrollView;
    //The scroller item detecting the start of scrolling on the left
    private View mLeftScrollDetector;
    //The scroller item detecting the start of scrolling on the right
    private View mRightScrollDetector;
    //The scrolling direction (positive values scroll to the right, negative ones to the left, 0 when stopped)
    private int direction;
    //The scrolling handler performing the scrolling on MSG_DO_SCROLLING messages, and changing the left scroller size on MSG_UPDATE_LEFT_SCROLLER messages.
    private Handler mScrollHandler;
    //Define if it is possible to dynamically change the left scroller size.
    private boolean isResizeAllowed = false;

    /**
     * Constructor
     *
     * @param root            The ConstrainLayout which is the parent view of everything, also containing the scroller items
     * @param filesScrollView The RecyclerView on which the scroller must interact
     */
    DragScroller(ConstraintLayout root, TileRecyclerView filesScrollView) {
        mFilesScrollView = filesScrollView;
        mLeftScrollDetector = root.findViewById(R.id.left_scroll_detector);
        mRightScrollDetector = root.findViewById(R.id.right_scroll_detector);

        Resources resources = root.getResources();
        step = resources.getInteger(R.integer.drag_scroll_pixel_step);
        leftMinXToScroll = resources.getInteger(R.integer.drag_scroll_left_min_x_to_scroll);
        rightMinXToScroll = resources.getInteger(R.integer.drag_scroll_right_min_x_to_scroll);
        largeDetectorWidth = (int) resources.getDimension(R.dimen.drag_scroll_left_detector_width);
        smallDetectorWidth = (int) resources.getDimension(R.dimen.drag_scroll_small_detector_width);
        // The Handler is bound to the looper of the constructing thread. Returning false also lets
        // the Handler's default handleMessage run.
        mScrollHandler = new Handler(msg -> {
            if (msg.what == MSG_DO_SCROLLING) {
                performSmoothScrolling();
            } else if (MSG_UPDATE_LEFT_SCROLLER == msg.what) {
                resizingLeftScroller();
            }
            return false;
        });

        // Every scroll requests a resize of the left detector. These requests are coalesced by
        // onUpdateScrollerSize.
        mFilesScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onUpdateScrollerSize();
            }

        });
    }

    /**
     * Used to enable or disable left scroller size dynamic update.
     *
     * @param allowResizing set to true to allow left scroller size update according to the number of tiles before the current tile,  set to false to just set the left scroller size with a large width, allowing to start scrolling way in before the view.
     */
    void allowResizeScroller(boolean allowResizing) {
        this.isResizeAllowed = allowResizing;
    }

    void enableScrollDetectors() {
        onUpdateScrollerSize();
        mLeftScrollDetector.setVisibility(View.VISIBLE);
        mRightScrollDetector.setVisibility(View.VISIBLE);
        // false marks the left detector and true the right one. This selects the threshold and the
        // scroll sign.
        mLeftScrollDetector.setOnDragListener((v, event) -> handleDragEventForScrolling(event, false));
        mRightScrollDetector.setOnDragListener((v, event) -> handleDragEventForScrolling(event, true));
    }

    void disableScrollDetectors() {
        // A resize is still scheduled while disabling, so the left width matches the list before
        // the next enable.
        onUpdateScrollerSize();
        mRightScrollDetector.setOnDragListener(null);
        mRightScrollDetector.setVisibility(View.GONE);
        mLeftScrollDetector.setOnDragListener(null);
        mLeftScrollDetector.setVisibility(View.GONE);
    }

    private void onMove(int direction) {
        this.direction = direction;
        // Any pending step is removed first so that only one scroll loop is ever queued.
        mScrollHandler.removeMessages(MSG_DO_SCROLLING);
        mScrollHandler.sendEmptyMessageDelayed(MSG_DO_SCROLLING, SCROLLING_DELAY_MS);
    }

    private void onUpdateScrollerSize() {
        // Calls within 200 ms collapse into a single resize, run 200 ms after the last call.
        mScrollHandler.removeMessages(MSG_UPDATE_LEFT_SCROLLER);
        mScrollHandler.sendEmptyMessageDelayed(MSG_UPDATE_LEFT_SCROLLER, UPDATE_SCROLLER_DELAY_MS);
    }

    private void onStop() {
        // Resetting direction to 0 lets the next in-zone location event start a new loop.
        direction = 0;
        mScrollHandler.removeMessages(MSG_DO_SCROLLING);
    }

    private void performSmoothScrolling() {
        mFilesScrollView.scrollBy(direction, 0);
        // The loop reschedules itself and scrolls `step` pixels every 20 ms until onStop removes
        // the message. With a step of 10 this gives 10 × 50 = 500 px per second.
        mScrollHandler.sendEmptyMessageDelayed(MSG_DO_SCROLLING, SCROLLING_DELAY_MS);
    }

    private void resizingLeftScroller() {
        // getChildAt(0) is the first attached child. A null child is not a TitleView, so it gets
        // the large width.
        View view = mFilesScrollView.getLayoutManager().getChildAt(0);
        // The narrow detector is used only when resizing is allowed and the first child is a
        // TitleView. Otherwise the wide one is used.
        mLeftScrollDetector.getLayoutParams().width = (view instanceof TitleView) && isResizeAllowed ? smallDetectorWidth : largeDetectorWidth;
        mLeftScrollDetector.requestLayout();
    }

    private boolean handleDragEventForScrolling(final DragEvent event, final boolean rightSide) {

        View view = (View) event.getLocalState();

        // Drags whose local state is not a TileView do not scroll, but are still reported as
        // handled by returning true.
        if (view instanceof TileView) {
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_ENDED:
                case DragEvent.ACTION_DRAG_EXITED:
                    onStop();
                    break;
                case DragEvent.ACTION_DROP:
                    // Returning false reports the drop as not consumed by the detector.
                    return false;
                case DragEvent.ACTION_DRAG_LOCATION:
                    int x = (int) event.getX();
                    // x is relative to the detector view. The right side scrolls at or beyond its
                    // threshold, and the left side scrolls at or below its threshold.
                    if (rightSide ? (x >= rightMinXToScroll) : (x <= leftMinXToScroll)) {
                        // The loop starts only when stopped. Otherwise every location event would
                        // push the next step back by 20 ms.
                        if (direction == 0) {
                            this.onMove(rightSide ? step : -step);
                        }
                    } else {
                        onStop();
                    }
                    break;
            }
        }
        return true;
    }
}

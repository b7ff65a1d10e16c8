/*
 * A horizontal scroll view that starts at the left edge and can scroll to centre a rectangle after
 * a delay. setScrollable turns user scrolling off by gating both its own touch handling and
 * interception of children's touches.
 */
package com.norletor.homescreen.ui.commonviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

public class HorizontalScroll extends HorizontalScrollView {
    /**
     * Delay in milliseconds before scrollToCenter starts scrolling.
     */
    private static final int SCROLL_DELAY = 400;
    private final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

    private boolean mScrollable = true;

    public HorizontalScroll(Context context) {
        super(context);
        init();
    }

    public HorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scrollToStart();
    }

    public void scrollToCenter(RectF rect) {
        // Centres the rectangle on the screen width, not on this view's width, and the half width
        // uses integer division. Example: 1080-pixel screen, rect left 1500 and width 200 gives
        // 1500 - 540 + 100 = 1060.
        int scrollX = (int) (rect.left - SCREEN_WIDTH / 2 + rect.width() / 2.0f);
        // The runnable holds the view only weakly, so a view released before the delay ends is not
        // kept alive and its scroll is skipped.
        postDelayed(new ScrollRunnable<>(new WeakReference<>(this), scrollX), SCROLL_DELAY);
    }

    public void scrollToStart() {
        scrollTo(0, 0);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When not scrollable, ACTION_DOWN returns false without calling super, so the view does
        // not take up the gesture; every other action still goes to super.
        return ev.getAction() == MotionEvent.ACTION_DOWN ? mScrollable && super.onTouchEvent(ev) : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not scrollable, this returns false without asking super, so children keep getting
        // the touches.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }


    private static class ScrollRunnable<T extends HorizontalScrollView> implements Runnable {
        private WeakReference<T> mView;
        private int scrollX;

        ScrollRunnable(WeakReference<T> view, int scrollX) {
            mView = view;
            this.scrollX = scrollX;
        }

        @Override
        public void run() {
            T t = mView.get();
            if (t != null) {
                t.smoothScrollTo(scrollX, 0);
            }
        }
    }
}

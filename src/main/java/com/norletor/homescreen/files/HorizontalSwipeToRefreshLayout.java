/*
 * Keeps a SwipeRefreshLayout from taking a gesture once it has moved sideways farther than the
 * touch slop and farther than it moved vertically. From then until the next ACTION_DOWN every move
 * is let through, so the refresh spinner cannot start partway through a sideways scroll.
 */
package com.norletor.homescreen.files;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around a horizontally scrolling list: a gesture that moves more sideways than
 * down is left to the list, so scrolling the tiles never starts a refresh.
 */
public class HorizontalSwipeToRefreshLayout extends SwipeRefreshLayout {
    /**
     * Scaled touch slop in pixels; sideways travel must exceed it before a gesture counts as
     * horizontal.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set by the first move that qualifies and kept for the rest of the gesture; only ACTION_DOWN
     * clears it.
     */
    private boolean mHorizontalGesture;

    public HorizontalSwipeToRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mHorizontalGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                // With a slop of 8, a move with dx 12 and dy 5 marks the gesture sideways, while
                // dx 12 and dy 20 goes on to the superclass.
                if (mHorizontalGesture || (dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY))) {
                    mHorizontalGesture = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}

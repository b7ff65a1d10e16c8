/*
 * Draws a tinted overlay across the whole view with a rounded transparent hole cut at a given
 * rectangle, and places a child FrameLayout next to that hole to host a fragment. Each show method
 * first stores the hole rectangle, optionally swaps the fragment in the container, then moves the
 * container beside the hole and invalidates so dispatchDraw repaints the overlay with the new
 * hole. The hole rectangle is shared state: dispatchDraw cuts it out and onTouchEvent tests
 * touches against it to tell the listener whether a touch landed inside. hide removes the fragment
 * and makes the view invisible.
 */
package com.norletor.homescreen.ui.commonviews;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.norletor.homescreen.ui.R;

public class FocusView extends RelativeLayout {
    /**
     * Tag under which replaceFragment adds the fragment, so removeContainerContent can find the
     * same one later.
     */
    private final String FRAGMENT_TAG = "FOCUS_VIEW_FRAGMENT_CONTAINER";
    /**
     * Comes from the system display metrics rather than this view's size, plus a fixed 56 pixels;
     * moveContainer halves it to decide which vertical half the hole is in.
     */
    private final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels + 56;
    private final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Hole in this view's coordinates, a zero rectangle until a show method sets it, so nothing is
     * cut out before then.
     */
    private RectF mHoleRect = new RectF(0, 0, 0, 0);
    private ClickListener mListener;
    private FrameLayout mContainer;

    private int maxHeight;
    private int maxWidth;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Overlay tint as an ARGB int; without attributes it stays 0, which is fully transparent until
     * setOutSideColor changes it.
     */
    private int color;
    private int radius;

    public FocusView(Context context) {
        super(context);
        init(null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Attributes must be read before initContainer, because the container's size and padding come
     * from them; with null attrs every value stays 0. The casts truncate fractional dimensions.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FocusView, 0, 0);
            try {
                maxHeight = (int) typedArray.getDimension(R.styleable.FocusView_container_max_height, 0);
                maxWidth = (int) typedArray.getDimension(R.styleable.FocusView_container_max_width, 0);

                paddingLeft = (int) typedArray.getDimension(R.styleable.FocusView_container_padding_left, 0);
                paddingTop = (int) typedArray.getDimension(R.styleable.FocusView_container_padding_top, 0);
                paddingRight = (int) typedArray.getDimension(R.styleable.FocusView_container_padding_right, 0);
                paddingBottom = (int) typedArray.getDimension(R.styleable.FocusView_container_padding_bottom, 0);

                radius = (int) typedArray.getDimension(R.styleable.FocusView_border_radius, 0);
                color = typedArray.getColor(R.styleable.FocusView_overlay_color, 0);

            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }
        }
        // Clickable so touches anywhere on the overlay reach onTouchEvent, not only those over the
        // hole.
        setClickable(true);
        initContainer();
    }

    private void initContainer() {
        mContainer = new FrameLayout(getContext());
        // Fixed size from the max attributes; moveContainer reads this width and height back to
        // compute the container bounds.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, maxHeight);
        mContainer.setLayoutParams(layoutParams);
        mContainer.setId(generateViewId());
        mContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Keep the position set manually by moveContainer instead of the one from the layout pass
        mContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Writing back all four old bounds also discards any size change made by layout,
                // so the container keeps the size moveContainer gave it.
                v.setLeft(oldLeft);
                v.setTop(oldTop);
                v.setRight(oldRight);
                v.setBottom(oldBottom);
            }
        });
        // This id replaces the generated one, so fragment transactions target
        // R.id.def_container_id.
        mContainer.setId(R.id.def_container_id);
        mContainer.bringToFront();
        addView(mContainer);
    }

    /**
     * Copies the values, so later changes to the caller's RectF do not move the hole.
     */
    private void changeRect(RectF rectF) {
        mHoleRect.set(rectF);
    }

    /**
     * Places the container below the hole when the hole's centre is in the top half of the screen
     * and above it in the bottom half, aligned to the hole's right edge on the right half and its
     * left edge on the left half. Example: 1080-wide screen, 400 by 300 container, hole (800, 100,
     * 1000, 300) with centre (900, 200) in the top half gives FIRST and bounds (600, 300, 1000,
     * 600).
     */
    private void moveContainer(RectF highlightRect) {
        RelativeLayout.LayoutParams params = (LayoutParams) mContainer.getLayoutParams();
        int halfSizeHeight = SCREEN_HEIGHT / 2;
        int halfSizeWidth = SCREEN_WIDTH / 2;
        float left, top, right, bottom;

        // A centre exactly on the vertical midline counts as the left half, and one exactly on the
        // horizontal midline counts as the bottom half.
        Quarter findingQuarter = (highlightRect.centerX() > halfSizeWidth)
                ? (highlightRect.centerY() >= halfSizeHeight) ? Quarter.SECOND : Quarter.FIRST
                : (highlightRect.centerY() >= halfSizeHeight) ? Quarter.THIRD : Quarter.FOURTH;

        switch (findingQuarter) {
            case FIRST:
                left = highlightRect.right - params.width;
                top = highlightRect.bottom;
                right = highlightRect.right;
                bottom = highlightRect.bottom + params.height;
                break;
            case SECOND:
                left = highlightRect.right - params.width;
                top = highlightRect.top - params.height;
                right = highlightRect.right;
                bottom = highlightRect.top;
                break;
            case THIRD:
                left = highlightRect.left;
                top = highlightRect.top - params.height;
                right = highlightRect.left + params.width;
                bottom = highlightRect.top;
                break;
            default:
                left = highlightRect.left;
                top = highlightRect.bottom;
                right = highlightRect.left + params.width;
                bottom = highlightRect.bottom + params.height;
        }

        // Bounds are set directly without requesting layout, and fractional coordinates are
        // truncated.
        mContainer.setLeft((int) left);
        mContainer.setTop((int) top);
        mContainer.setRight((int) right);
        mContainer.setBottom((int) bottom);
    }

    /**
     * Puts the container beside the hole: its top is one fifth of the way down the hole, and it
     * sits left of the hole when the centre is in the right half of the screen, otherwise to the
     * right. Example: hole (100, 200, 300, 700) has height 500, so top is 300; centre x 200 is not
     * past 540, so left is 300.
     */
    private void moveContainerNameConflict(RectF highlightRect) {
        RelativeLayout.LayoutParams params = (LayoutParams) mContainer.getLayoutParams();
        int halfSizeWidth = SCREEN_WIDTH / 2;
        float left, top, right, bottom;

        top = highlightRect.top + highlightRect.height() / 5f;
        bottom = top + params.height;

        if (highlightRect.centerX() > halfSizeWidth) {
            left = highlightRect.left - params.width;
            right = highlightRect.left;
        } else {
            left = highlightRect.right;
            right = highlightRect.right + params.width;
        }

        mContainer.setLeft((int) left);
        mContainer.setTop((int) top);
        mContainer.setRight((int) right);
        mContainer.setBottom((int) bottom);
    }

    /**
     * Only a FragmentActivity context yields a FragmentManager; any other context returns null,
     * which makes replaceFragment and removeContainerContent do nothing.
     */
    private android.app.FragmentManager getFragmentManagerFromContext() {
        Context context = getContext();
        android.app.FragmentManager fragmentManager;
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            fragmentManager = fragmentActivity.getFragmentManager();
        } else {
            return null;
        }

        return fragmentManager;
    }

    private void replaceFragment(Fragment fragment) {
        android.app.FragmentManager fragmentManager = getFragmentManagerFromContext();
        if (fragmentManager == null) return;

        android.app.FragmentTransaction supportFragmentTransaction =
                fragmentManager.beginTransaction();
        // replace removes any fragment already in the container before adding this one under the
        // shared tag.
        supportFragmentTransaction.replace(mContainer.getId(), fragment, FRAGMENT_TAG);
        // Commits even after the activity has saved its state, at the risk of the change being
        // lost on restore; the commit is asynchronous, so the fragment is not yet attached when
        // this returns.
        supportFragmentTransaction.commitAllowingStateLoss();
    }

    private void removeContainerContent() {
        android.app.FragmentManager fragmentManager = getFragmentManagerFromContext();
        if (fragmentManager == null) return;

        Fragment fragmentByTag = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // Nothing was added through replaceFragment, or it has already been removed.
        if (fragmentByTag == null) return;

        fragmentManager.beginTransaction().remove(fragmentByTag).commitAllowingStateLoss();
    }

    /**
     * Builds the overlay in an offscreen bitmap the size of this view on every draw, so the CLEAR
     * mode erases only overlay pixels and nothing already on the view canvas.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Bitmap overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlay);

        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        overlayCanvas.drawPaint(paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // With CLEAR, drawing the rounded rectangle makes those pixels transparent instead of
        // painting them, leaving the tint everywhere else.
        overlayCanvas.drawRoundRect(mHoleRect, radius, radius, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawBitmap(overlay, 0, 0, paint);
        // The bitmap is released right after use because a new one is made on each draw.
        overlay.recycle();
        // Children, including the container, are drawn after the overlay so they appear above the
        // tint.
        super.dispatchDraw(canvas);
    }

    /**
     * Takes effect on the next draw, which invalidate requests.
     */
    public void setOutSideColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setClickListener(ClickListener listener) {
        mListener = listener;
    }

    /**
     * INVISIBLE keeps the view's layout space, and the last hole rectangle stays until the next
     * show overwrites it.
     */
    public void hide() {
        removeContainerContent();
        invalidate();
        setVisibility(View.INVISIBLE);
    }

    /**
     * Updates the hole and the container position but leaves any fragment already in the
     * container.
     */
    public void show(RectF highlightRect) {
        changeRect(highlightRect);
        moveContainer(highlightRect);
        invalidate();
        setVisibility(View.VISIBLE);
    }

    public void showWithContainerContent(RectF highlightRect, Fragment container) {
        changeRect(highlightRect);
        replaceFragment(container);
        moveContainer(highlightRect);
        invalidate();
        setVisibility(View.VISIBLE);
    }

    /**
     * Same sequence as showWithContainerContent, but the container goes beside the hole via
     * moveContainerNameConflict.
     */
    public void showPopupWithErrorMessage(RectF highlightRect, Fragment fragment) {
        changeRect(highlightRect);
        replaceFragment(fragment);
        moveContainerNameConflict(highlightRect);
        invalidate();
        setVisibility(View.VISIBLE);
    }

    /**
     * Consumes every touch that reaches this view, with or without a listener, so views beneath
     * get none. The listener is called for each event of a gesture, not once per tap, with true
     * when the point is within the hole, edges included; touches that the container's children
     * consume never reach this method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return true;
        }

        // Coordinates are truncated before comparison, so a touch at x 99.7 is tested as 99.
        int touch_x = (int) event.getX();
        int touch_y = (int) event.getY();
        boolean isClickedInsideView = false;

        if (touch_x >= mHoleRect.left
                && touch_x <= mHoleRect.right
                && touch_y <= mHoleRect.bottom
                && touch_y >= mHoleRect.top) {
            isClickedInsideView = true;
        }

        mListener.isClickedInsideView(isClickedInsideView);
        return true;
    }

    public interface ClickListener {
        void isClickedInsideView(boolean isClickedOnHole);
    }

    /**
     * Quadrant holding the hole's centre, with y growing downward: FIRST top-right, SECOND
     * bottom-right, THIRD bottom-left, FOURTH top-left.
     */
    private enum Quarter {
        FIRST,
        SECOND,
        THIRD,
        FOURTH
    }
}

/*
 * Shows a short text overlay that hides itself, either at once with a timed reset or by fading in
 * and out through one animation set. Both paths report onShow and onHide to an optional listener,
 * which may be null. The fade animations are built once in init and shared, so timings passed to
 * showWithAnimation stay in place for later calls.
 */
package com.norletor.homescreen.ui.commontoasts.texttoast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norletor.homescreen.ui.R;

public final class SimplePopup extends ConstraintLayout {

    public static final int DEFAULT_LENGTH = 2000;
    public static final int DEFAULT_FADING = 300;
    private static final float ITEM_ALPHA_0 = 0f;
    private static final float ITEM_ALPHA_100 = 1f;

    private TextView titleView;
    private Animation fadeIn;
    private Animation fadeOut;
    private AnimationSet animationSet;
    private PopupListener listener;

    /**
     * Posted by show to hide the popup after the visible time; kept in a field so a later show can
     * cancel the pending run.
     */
    private Runnable resetVisibility = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
            if (listener != null)
                listener.onHide();
        }
    };

    public SimplePopup(Context context) {
        super(context);
        init(context);
    }

    public SimplePopup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimplePopup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.popup_layout, this);
        titleView = findViewById(R.id.textPopUp);
        // Defaults: fade in over 300 ms, then fade out starting 2000 ms after the set begins and
        // ending at 2300 ms; fill-after keeps the final alpha instead of snapping back.
        fadeIn = new AlphaAnimation(ITEM_ALPHA_0, ITEM_ALPHA_100);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(DEFAULT_FADING);
        fadeIn.setFillAfter(true);
        fadeOut = new AlphaAnimation(ITEM_ALPHA_100, ITEM_ALPHA_0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(DEFAULT_LENGTH);
        fadeOut.setDuration(DEFAULT_FADING);
        fadeOut.setFillAfter(true);
        // false lets each child keep its own interpolator, decelerating in and accelerating out.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(fadeOut);
        animationSet.setFillEnabled(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onShow();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished set from the view before hiding it, so the next show starts
                // without it attached.
                clearAnimation();
                setVisibility(View.INVISIBLE);
                if (listener != null)
                    listener.onHide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPopupListener(PopupListener listener) {
        this.listener = listener;
    }

    public void show(long visibleTime) {
        clearAnimation();
        // This forces visible, so a call while visible keeps the view shown, schedules the reset
        // and reports onShow.
        setVisibility(View.VISIBLE);

        // Removing first leaves at most one pending reset, so repeated calls restart the timer:
        // show(2000) followed by show(2000) one second later hides three seconds after the first
        // call.
        removeCallbacks(resetVisibility);
        postDelayed(resetVisibility, visibleTime);

        if (listener != null)
            listener.onShow();
    }

    public void showWithAnimation(long visibleTime, long animationDuration) {
        clearAnimation();
        fadeIn.setDuration(animationDuration);
        // The offset counts from the start of the set, so visibleTime includes the fade-in: 1000
        // and 200 fade in over 0–200 ms and out over 1000–1200 ms.
        fadeOut.setStartOffset(visibleTime);
        fadeOut.setDuration(animationDuration);
        startAnimation(animationSet);
    }

    public interface PopupListener {
        void onShow();

        void onHide();
    }
}

/*
 * Horizontal toolbar that bounces into view when shown, scaling up from 60% to full size around
 * its centre with an overshoot over 250 ms. Hiding cancels any pending bounce work and removes the
 * view from layout.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;

public class ContextualToolbar extends LinearLayout {

    private final static int DEFAULT_BOUNCE_ANIM_DURATION_MS = 250;

    /**
     * Kept in a field so removeCallbacks can cancel the exact runnable that animateBouncing
     * posted.
     */
    private final Runnable mAnimateCall = () -> animate();

    public ContextualToolbar(Context context) {
        this(context, null);
    }

    public ContextualToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualToolbarStyle);
    }

    public ContextualToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setVisibilityAnimated(boolean isVisible) {
        if (isVisible) {
            setVisibility(VISIBLE);
            animateBouncing();
        } else {
            cancelBounceAnimation();
            setVisibility(GONE);
        }
    }

    private void animateBouncing() {
        // Cancelling first means repeated shows restart the bounce instead of stacking pending
        // callbacks.
        cancelBounceAnimation();

        final Animation bounceAnimation = new ScaleAnimation(
                0.6f, 1.f, 0.6f, 1.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        bounceAnimation.setDuration(DEFAULT_BOUNCE_ANIM_DURATION_MS);
        // A tension of 2 makes the scale pass beyond full size before settling back.
        bounceAnimation.setInterpolator(new OvershootInterpolator(2.f));
        setAnimation(bounceAnimation);

        // The delay equals the bounce duration, so mAnimateCall runs once the bounce has played.
        postDelayed(mAnimateCall, DEFAULT_BOUNCE_ANIM_DURATION_MS);
    }

    private void cancelBounceAnimation() {
        removeCallbacks(mAnimateCall);
        clearAnimation();
    }
}

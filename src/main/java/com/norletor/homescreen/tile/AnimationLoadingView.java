/*
 * Loops a loading animation over the tiles nested one level down in child LinearLayouts.
 * animateLoading fades, shifts and rotates each tile in with staggered delays. When the set ends,
 * fadeOut fades the tiles out, resets their pose and calls animateLoading again. hide fades the
 * whole view out and then clears state, and stopAnimation cancels the running animators.
 * isAnimationStarted stops repeated startAnimation calls from stacking loops.
 */
package com.norletor.homescreen.tile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norletor.homescreen.utils.CustomAnimations;

import java.util.ArrayList;
import java.util.List;

/**
 * A View that loads an animation
 */
public class AnimationLoadingView extends LinearLayout {

    private static final int DURATION_FADE_IN = 300;
    /**
     * 450 ms, so each tile's shift and rotation outlast its 300 ms fade-in.
     */
    private static final int DURATION_SHIFT = DURATION_FADE_IN + 150;
    private static final int HIDE_DURATION = 200;
    private static final int FADE_OUT_DURATION = 400;
    private AnimatorSet animatorSet;

    /**
     * Rebuilt on every layout pass, it holds only the children of each direct LinearLayout child.
     */
    private List<View> tiles = new ArrayList<>();

    private ObjectAnimator fadeOutHideAnimation;

    private ConstraintLayout.LayoutParams originalLayoutParams;

    /**
     * Reset by clearAfterAnimation and stopAnimation, which allows startAnimation to run again.
     */
    private boolean isAnimationStarted = false;

    public AnimationLoadingView(final Context context) {
        super(context);
    }

    public AnimationLoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationLoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        initTileList();
    }

    private void initTileList() {
        tiles = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof LinearLayout) {
                for (int temp = 0; temp < ((LinearLayout) view).getChildCount(); temp++) {
                    View subView = ((LinearLayout) view).getChildAt(temp);
                    if (subView != null) {
                        tiles.add(subView);
                    }
                }
            }
        }
    }

    public void startAnimation() {
        if (!isAnimationStarted) {
            isAnimationStarted = true;

            // Requesting layout makes onLayout rebuild tiles, and the animation itself is posted
            // instead of run at once.
            requestLayout();
            clearAnimationSet();
            clearFadeOut();

            setVisibility(View.VISIBLE);
            setAlpha(1);

            for (View tile : tiles) {
                tile.setAlpha(0);
            }

            post(this::animateLoading);
        }
    }

    private void animateLoading() {
        animatorSet = new AnimatorSet();

        for (int i = 0; i < tiles.size(); i++) {
            int index = i;
            View tile = tiles.get(i);
            // Staggers tiles 180 ms apart: tile 0 starts at 0 ms, tile 1 at 180 ms and tile 2 at
            // 360 ms, with the shift and rotation starting 20 ms after each fade-in.
            Long startDelay = (long) (i * (DURATION_FADE_IN * 0.6));
            Long shiftDelay = startDelay + 20;

            float xShiftPx = -20;
            float startRotation = 22;

            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(tile, View.ALPHA, 0, 1);
            alphaIn.setDuration(DURATION_FADE_IN);
            alphaIn.setStartDelay(startDelay);

            // Only an end value is given, so the shift animates from the tile's current
            // translationX to -20 px.
            ObjectAnimator shift = ObjectAnimator.ofFloat(tile, TRANSLATION_X, xShiftPx);
            shift.setDuration(DURATION_SHIFT);
            shift.setStartDelay(shiftDelay);

            ObjectAnimator rotateTile = ObjectAnimator.ofFloat(tile, ROTATION_Y, startRotation, 0);
            rotateTile.setDuration(DURATION_SHIFT);
            rotateTile.setStartDelay(shiftDelay);

            animatorSet.play(alphaIn).with(shift).with(rotateTile);
            // The end listener is attached once, on the last iteration; with no tiles it is never
            // added and the loop does not continue.
            if (index == tiles.size() - 1) {
                animatorSet.addListener(listener);
            }
        }
        animatorSet.start();
    }

    /**
     * The caller's listener is added before the internal one, so it is told first; the clearing
     * callback then restores alpha 1 and sets tile alphas to 0.
     */
    public void hide(Animator.AnimatorListener listener) {
        fadeOutHideAnimation = ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0);
        fadeOutHideAnimation.setDuration(HIDE_DURATION);
        fadeOutHideAnimation.addListener(listener);
        fadeOutHideAnimation.addListener(new CustomAnimations.AnimatorCallback() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearAfterAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                clearAfterAnimation();
            }
        });
        fadeOutHideAnimation.start();
    }

    private void stopHideAnimation() {
        if (fadeOutHideAnimation == null) {
            return;
        }

        // Listeners are removed before cancel so neither the caller's listener nor the clearing
        // callback fires.
        fadeOutHideAnimation.removeAllListeners();
        fadeOutHideAnimation.cancel();
    }

    /**
     * Continues the cycle: when the fade-in set ends, the tiles fade out, and fadeOut then calls
     * animateLoading again.
     */
    private Animator.AnimatorListener listener = new CustomAnimations.AnimatorCallback() {
        @Override
        public void onAnimationEnd(Animator animation) {
            fadeOut();
        }
    };

    /**
     * Sets the startMargin of this ViewGroup's LayoutParams.
     *
     * @param startMargin The start margin of the MarginLayoutParams
     */
    public void setStartMargin(int startMargin) {
        // Saves the current params so resetStartMargin can restore them; a second call saves the
        // already changed params.
        originalLayoutParams = ((ConstraintLayout.LayoutParams) getLayoutParams());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(originalLayoutParams);
        layoutParams.setMarginStart(startMargin);
        setLayoutParams(layoutParams);
    }

    /**
     * Resets the startMargin of this ViewGroup's LayoutParams to the value set before startMargin was set.
     */
    public void resetStartMargin() {
        if (originalLayoutParams != null) {
            this.setLayoutParams(originalLayoutParams);
        }
    }

    private void clearAfterAnimation() {
        clearAnimationSet();
        clearFadeOut();

        setAlpha(1);

        for (View tile : tiles) {
            tile.setAlpha(0);
        }
        isAnimationStarted = false;
    }

    private void clearAnimationSet() {
        if (animatorSet != null) {
            // Removing listeners first keeps cancel from firing the end callback that would start
            // fadeOut.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    private void clearFadeOut() {
        if (fadeOut != null) {
            fadeOut.removeAllListeners();
            fadeOut.cancel();
        }
    }

    private ObjectAnimator fadeOut;

    private void fadeOut() {
        for (int i = 0; i < tiles.size(); i++) {
            int index = i;
            View tile = tiles.get(i);
            fadeOut = ObjectAnimator.ofFloat(tile, View.ALPHA, 1, 0);
            fadeOut.setDuration(FADE_OUT_DURATION);
            fadeOut.addListener(new CustomAnimations.AnimatorCallback() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Moves each tile 20 px right and back to a 22 degree rotation, undoing the
                    // -20 px shift so the next fade-in starts from the same pose.
                    tile.setX(tile.getX() + 20);
                    tile.setRotationY(22);

                    // Only the last tile's end starts the next round, since all fade-outs start
                    // together with equal durations.
                    if (index == tiles.size() - 1) {
                        animateLoading();
                    }
                }
            });
            fadeOut.start();
        }
    }

    public void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            // end() jumps the set to its final values after its listeners are removed, so the
            // tiles keep their end pose and no fadeOut follows.
            animatorSet.end();
            animatorSet.cancel();
        }

        clearFadeOut();
        stopHideAnimation();
        isAnimationStarted = false;
    }
}

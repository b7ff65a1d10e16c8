/*
 * Offers one-call fade and text-color animations for views, using AlphaAnimation for plain fades
 * and ViewPropertyAnimator or ValueAnimator for the rest, plus two no-op listener classes. A
 * view's ViewPropertyAnimator is shared between calls, so a listener set by one call stays until a
 * later call replaces or clears it.
 */
package com.norletor.homescreen.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class CustomAnimations {
    private static final int FULL_TRANSPARENCY = 0;
    private static final int NO_TRANSPARENCY = 1;


    /**
     * Does nothing in every callback, so a subclass overrides only the ones it needs;
     * AnimatorCallback below does the same for Animator.
     */
    public static class AnimationCallback implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(@NonNull Animation animation) {

        }

        @Override
        public void onAnimationEnd(@NonNull Animation animation) {

        }

        @Override
        public void onAnimationRepeat(@NonNull Animation animation) {

        }
    }

    public static class AnimatorCallback implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(@NonNull Animator animation) {

        }

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {

        }

        @Override
        public void onAnimationCancel(@NonNull Animator animation) {

        }

        @Override
        public void onAnimationRepeat(@NonNull Animator animation) {

        }
    }

    public static void animateViewByFadeIn(@NonNull View view, int animationDuration) {
        Animation animation = new AlphaAnimation(FULL_TRANSPARENCY, NO_TRANSPARENCY);
        animation.setDuration(animationDuration);
        // The view is made visible before the animation is attached, so it is drawn while its
        // alpha rises from 0 to 1.
        view.setVisibility(View.VISIBLE);
        view.setAnimation(animation);
        view.animate();
    }

    public static void animateViewByFadeOut(@NonNull View view, int animationDuration) {
        Animation animation = new AlphaAnimation(NO_TRANSPARENCY, FULL_TRANSPARENCY);
        animation.setDuration(animationDuration);
        view.setVisibility(View.GONE);
        view.setAnimation(animation);
        view.animate();
    }

    /**
     * Both color arguments go straight to ArgbEvaluator, so they must be packed ARGB color values,
     * not resource ids; each frame's interpolated Integer becomes the text color.
     */
    public static void animateTextViewWithColorsChange(@NonNull final TextView view, int colorFromId, int colorToId, int animationDuration) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromId, colorToId);
        colorAnimation.setDuration(animationDuration);
        colorAnimation.addUpdateListener(updatedAnimator -> view.setTextColor((int) updatedAnimator.getAnimatedValue()));
        colorAnimation.start();
    }

    public static void animateViewByFadeInWithoutCallback(@NonNull View view, int animationDuration) {
        // Passing null clears a listener left on the view's shared animator, such as the one from
        // animateViewByFadeOutDecelerate that hides the view at the end; visibility is untouched,
        // so a GONE view stays hidden.
        view.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setListener(null);
    }

    public static void animateViewByFadeOutDecelerate(@NonNull final View view, int animationDuration) {

        view.animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hiding waits for the end of the fade so the fade itself stays visible.
                        view.setVisibility(View.GONE);
                    }
                });
    }
}

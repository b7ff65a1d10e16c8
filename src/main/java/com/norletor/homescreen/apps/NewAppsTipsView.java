/*
 * A frame holding one inflated tips view that callers show or hide, either instantly or with a 600
 * ms alpha fade, and dim to 0.2 opacity while edit mode is active. The visibility and alpha of
 * that single child are the only state. Each call checks them first, so repeated calls do nothing.
 */
package com.norletor.homescreen.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.TypefaceProvider;

public final class NewAppsTipsView extends FrameLayout {
    private View tipsView;
    private static final int FADE_ANIMATION_DURATION_MS = 600;

    public NewAppsTipsView(@NonNull Context context) {
        this(context, null, 0);
    }
    public NewAppsTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewAppsTipsView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                           final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init () {
        tipsView = LayoutInflater.from(getContext()).inflate(R.layout.tips_view_new_apps, null);
        TextView messageTextView = tipsView.findViewById(R.id.tips_view_msg);
        messageTextView.setTypeface(TypefaceProvider.getHandwritingTypeface());
        addView(tipsView);
    }


    /**
     * Skipped when already VISIBLE; the instant path resets alpha to 1, so a view left dimmed or
     * faded becomes fully opaque.
     */
    public void show(boolean withFading) {
        if (tipsView.getVisibility() != View.VISIBLE) {
            if (withFading) {
                fadeIn();
            } else {
                tipsView.setAlpha(1f);
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Skipped when already GONE; with fading, the view stays VISIBLE until the fade-out ends.
     */
    public void hide(boolean withFading) {
        if (tipsView.getVisibility() != View.GONE) {
            if (withFading) {
                fadeOut();
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    public void startEditMode() {
        if (tipsView.getVisibility() == View.VISIBLE) {
            dimUsingOpacity(true);
        }
    }

    /**
     * Keyed on alpha rather than visibility, so it restores full opacity whenever alpha is not 1,
     * even if startEditMode never dimmed the view.
     */
    public void stopEditMode() {
        if (tipsView.getAlpha() != 1.0f) {
            dimUsingOpacity(false);
        }
    }

    private void fadeIn() {
        tipsView.clearAnimation();
        // Alpha goes to 0 before the view becomes visible, so the fade starts from transparent
        // instead of flashing at full opacity.
        tipsView.setAlpha(0f);
        tipsView.setVisibility(View.VISIBLE);
        tipsView.animate().alpha(1.0f).setDuration(FADE_ANIMATION_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.clearAnimation();
            }
        });
    }

    private void fadeOut() {
        tipsView.clearAnimation();
        tipsView.setAlpha(1f);
        tipsView.animate().alpha(0.0f).setDuration(FADE_ANIMATION_DURATION_MS).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility changes to GONE only at the end, so the GONE check in hide
                        // still sees VISIBLE while the fade runs.
                        tipsView.setVisibility(View.GONE);
                        tipsView.clearAnimation();
                    }
                });

    }

    private void dimUsingOpacity(boolean dim) {
        tipsView.setAlpha(dim ? 0.2f : 1f);
    }

}

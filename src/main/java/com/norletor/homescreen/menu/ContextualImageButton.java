/*
 * Image button that fades in and out over the platform's medium animation time, read once when the
 * view is built. show and hide run the fades, and dimButton marks a dimmed state.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.CustomAnimations;

/**
 * Icon button element. Supports Fade in and Fade out animations
 */
public class ContextualImageButton extends AppCompatImageButton {

    private int mMediumAnimationDuration;

    public ContextualImageButton(final Context context) {
        this(context, null);
    }

    public ContextualImageButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualImageButtonStyle);
    }

    public ContextualImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mMediumAnimationDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Visibility is set before the fade so that the fade-in can be seen.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        CustomAnimations.animateViewByFadeInWithoutCallback(this, mMediumAnimationDuration);
    }

    public void hide() {
        CustomAnimations.animateViewByFadeOut(this, mMediumAnimationDuration);
    }

    public void dimButton(boolean inDimmMode) {
        setHovered(inDimmMode);
        // Dimming sets the hovered state and drops opacity to 60%; undimming clears hovered and
        // restores full opacity.
        setAlpha(inDimmMode ? 0.6f : 1.0f);
    }
}

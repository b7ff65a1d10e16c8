package com.norletor.homescreen.ui.commonviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.norletor.homescreen.ui.R;

/**
 * Button that defaults to ContextualButtonStyle and fades in and out over the system's medium
 * animation time.
 */
public class ContextualButton extends AppCompatButton {

    private Context mContext;
    private int mMediumAnimationDuration;

    public ContextualButton(Context context) {
        // The default style attribute is passed even without attrs, so code-built buttons match
        // ones inflated from XML.
        this(context, null, R.attr.ContextualButtonStyle);
    }

    public ContextualButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualButtonStyle);
    }

    public ContextualButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;

        // Retrieve and cache the system's default "medium" animation time.
        mMediumAnimationDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Replaces the background and text appearance. Nothing in this class reverts them.
     */
    public void setButtonIsHighlighted(){
        // We set selector and text appearance programmatically
        this.setBackgroundResource(R.drawable.contextual_highlighted_button_selector);
        this.setTextAppearance(mContext, R.style.ContextualHighlightedButton);
    }

    /**
     *
     *** START ANIMATIONS
     *
     */
    public void show() {
        // Must be made visible before fading in. If alpha is already 1, there is no visible fade.
        this.setVisibility(VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        this.animate()
                .alpha(1f)
                .setDuration(mMediumAnimationDuration)
                .setListener(null);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space. show() clears this end listener
     * so it does not fire after a later animation.
     */
    public void hide() {
        // Animate the view to 0% opacity. After the animation ends,
        // set its visibility to INVISIBLE.
        this.animate()
                .alpha(0f)
                .setDuration(mMediumAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(INVISIBLE);
                    }
                });
    }
    /**
     *
     *** END ANIMATIONS
     *
     */
}

/*
 * A breadcrumb-style toolbar button that wraps an inflated layout made of a background view, an
 * icon container with an icon, and a text button, and that also acts as a drag-and-drop target for
 * TileView drags. Drag events go through handleDnDEvent, which fades the background and text in or
 * out and calls the optional drag and drop listeners. Expanded state is driven by animateExpanded,
 * and by setSelected when selection turns off. The drag handlers and the expand and collapse
 * animations all change the same background view's color, drawable and alpha, so each of them
 * restores the look the next one expects.
 */
package com.norletor.homescreen.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.ui.commonviews.ContextualButton;
import com.norletor.homescreen.utils.CustomAnimations;
import com.norletor.homescreen.utils.ImageUtils;

public class ContextualToolbarButton extends ConstraintLayout {

    /**
     * Child views resolved from the inflated layout in the constructor; every other method assumes
     * they are non-null.
     */
    private ContextualButton mButton;
    private View mBg;
    private View mIconContainer;
    private ContextualToolbarButton.OnDragListener mDragListener;
    private ContextualToolbarButton.OnDropListener mDropListener;
    private AppCompatImageView mIcon;
    /**
     * Text color selector used whenever the text is not in drag-hover state, so its color follows
     * the button's selected state.
     */
    private ColorStateList mColors;
    private int animationDuration;
    private int colorDeselected;
    private int dragColor;
    /**
     * Background color shown while expanded; it is set to the same value as colorDeselected in the
     * constructor.
     */
    private int expandColor;
    /**
     * Remembered so that a drag leaving the button can put the expanded background back instead of
     * hiding it.
     */
    private boolean isExpanded = false;
    /**
     * Lets dispatchTouchEvent tell whether the icon tint was requested; useTint(false) also clears
     * it, so callers that toggle the tint must restore it.
     */
    private boolean useTintIcon = false;

    public ContextualToolbarButton(Context context) {
        this(context, null, R.attr.ContextualButtonNoSelectorStyle);
    }

    public ContextualToolbarButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualButtonNoSelectorStyle);
    }

    public ContextualToolbarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.contextual_toolbar_button, this);
        mBg = findViewById(R.id.contextual_path_background);
        mIcon = findViewById(R.id.contextual_icon_button);
        mIconContainer = findViewById(R.id.contextual_icon_button_container);
        mButton = findViewById(R.id.contextual_path_button);
        mColors = getResources().getColorStateList(R.color.contextual_text_color_selector);
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        colorDeselected = ContextCompat.getColor(getContext(), R.color.off_white);
        dragColor = getResources().getColor(R.color.menu_drag_and_drop_color);
        expandColor = colorDeselected;
        // The button listens for drags on itself, so drag hover works without any listener being
        // set; only the visual fade-in and the drop result depend on mDropListener.
        setOnDragListener(this::handleDnDEvent);

        mButton.setSoundEffectsEnabled(false);
        mIconContainer.setSoundEffectsEnabled(false);
    }

    public static LinearLayout.LayoutParams getDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Applies or clears a color filter on the icon and records the choice; passing false leaves
     * the icon untinted until true is passed again.
     */
    public void useTint(boolean isUseTint) {
        useTintIcon = isUseTint;
        if (isUseTint) {
            mIcon.setColorFilter(getResources().getColor(R.color.bcb_tint_icon_color));
        } else {
            mIcon.setColorFilter(null);
        }
    }

    public void setDropListener(ContextualToolbarButton.OnDropListener listener) {
        mDropListener = listener;
    }

    public void setDragListener(ContextualToolbarButton.OnDragListener listener) {
        mDragListener = listener;
    }

    public void hideBloom() {
        fadeOutBloomAnimation();
    }

    /**
     * One listener is shared by all three tappable children, so tapping the background, the text
     * or the icon gives the same result.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mBg.setOnClickListener(listener);
        mButton.setOnClickListener(listener);
        mIconContainer.setOnClickListener(listener);
    }

    public void setOnBackgroundClickListener(OnClickListener listener) {
        mBg.setOnClickListener(listener);
    }

    /**
     * Only down and up actions are handled: each one is sent to all three children before the
     * normal dispatch, so they show pressed state together. Other actions such as move or cancel
     * are not dispatched and report unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            // When tinting is on, the tint is cleared on down and put back on up; useTint(false)
            // resets useTintIcon, so it is set back to true right after.
            if (useTintIcon) {
                useTint(event.getAction() == MotionEvent.ACTION_UP);
                useTintIcon = true;
            }
            mBg.dispatchTouchEvent(event);
            mButton.dispatchTouchEvent(event);
            mIconContainer.dispatchTouchEvent(event);
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    public void setText(@Nullable final String text) {
        mButton.setText(text);
    }

    public void setText(@StringRes final int textId) {
        mButton.setText(textId);
    }

    /**
     * A null drawable hides the icon with GONE instead of leaving an empty slot, which also makes
     * updateImageMargin skip it.
     */
    public void setIcon(@DrawableRes int iconId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconId);
        mIcon.setVisibility(drawable != null ? VISIBLE : GONE);
        mIcon.setImageDrawable(drawable);
    }

    public void setIconAsync(String id, @DrawableRes int placeholder) {
        ImageUtils.setRoundedIconAsync(id, placeholder,
                (int) getResources().getDimension(R.dimen.dropdown_item_icon_size),
                (int) getResources().getDimension(R.dimen.dropdown_item_icon_border_size),
                R.color.avatar_icon_border_color,
                mIcon);
    }

    /**
     * Returns an empty string rather than null, which handleDnDEvent relies on for its empty-text
     * check.
     */
    public String getText() {
        return mButton.getText() != null ? mButton.getText().toString() : "";
    }

    @Override
    public void setMaxWidth(int width) {
        mButton.setMaxWidth(width);
    }

    public void setWidth(int width) {
        mButton.setWidth(width);
    }

    /**
     * Only a visible icon gets its start margin changed; the margin comes from one of two
     * dimensions, chosen by whether the folders root is active.
     */
    public void updateImageMargin(boolean isFoldersRootActive) {
        if (mIcon.getVisibility() == VISIBLE) {
            int marginStart = (int) (isFoldersRootActive ? getResources().getDimension(R.dimen.toolbar_source_icon_padding_start_default) : getResources().getDimension(R.dimen.toolbar_source_icon_padding_start));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mIcon.getLayoutParams();
            params.setMarginStart(marginStart);
            mIcon.setLayoutParams(params);
        }
    }

    /**
     * Builds a temporary button with the default wrap-content width and measures it with no size
     * limit in either direction, so the result is the natural width of the given text plus the
     * icon and padding from the layout.
     */
    public static int calculateFolderButtonWidth(Context context, String text) {
        ContextualToolbarButton btn = new ContextualToolbarButton(context);
        btn.setLayoutParams(getDefaultLayoutParams());
        btn.mButton.setText(text);
        btn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return btn.getMeasuredWidth();
    }

    /**
     * Selection state is read before the superclass updates it, so the collapse animation runs
     * only on a change from selected to unselected, not on repeated false calls.
     */
    @Override
    public void setSelected(boolean selected) {
        if (isSelected() && !selected) {
            animateExpanded(false);
        }
        super.setSelected(selected);
        mButton.setSelected(selected);
    }

    public void animateExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
        if (isExpanded) {
            expandAnimation();

        } else {
            collapseAnimation();
        }
    }

    private void fadeOutBloomAnimation() {
        mBg.clearAnimation();
        CustomAnimations.animateViewByFadeOut(mBg, animationDuration);
    }

    /**
     * Returning true from the early exit also keeps this view subscribed after DRAG_STARTED. Drags
     * whose local state is not a TileView, and buttons with empty text or the literal "..." text,
     * get no visual feedback and no listener calls.
     */
    private boolean handleDnDEvent(final View view, final DragEvent event) {
        final String text = getText();
        final int action = event.getAction();
        if (action == DragEvent.ACTION_DRAG_LOCATION || action == DragEvent.ACTION_DRAG_STARTED ||
                !(event.getLocalState() instanceof TileView) ||
                TextUtils.isEmpty(text) || "...".equals(text)) {
            return true;
        }

        if (action == DragEvent.ACTION_DRAG_ENTERED) {
            if (mDropListener != null) {
                fadeInBgOnDragEnter();
                fadeInTextOnDragEnter();
            }
            // The drag listener is told about enter (false) and exit (true) even when no drop
            // listener is set.
            onDrag(view, false);
        } else if (action == DragEvent.ACTION_DRAG_EXITED) {
            // An expanded button gets its expanded background and selected text back after the
            // hover drawable, instead of fading out.
            if (isExpanded) {
                expandAnimation();

            } else {
                fadeOutBgOnDragExit();
                fadeOutTextOnDragExit();
            }

            onDrag(view, true);
        } else if (action == DragEvent.ACTION_DROP) {
            fadeOutBgOnDragExit();
            fadeOutTextOnDragExit();
            onDrop(view);
            // Reports the drop as accepted only when a drop listener exists to handle it.
            return mDropListener != null;
        } else if (action == DragEvent.ACTION_DRAG_ENDED) {
            fadeOutBgOnDragExit();
            fadeOutTextOnDragExit();
        }
        return true;
    }

    private void fadeInBgOnDragEnter() {
        mBg.clearAnimation();
        // Swaps in the drag-hover drawable; expandAnimation later replaces it with a solid color.
        mBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.contextual_background_folder_dnd));
        mBg.setVisibility(VISIBLE);
        CustomAnimations.animateViewByFadeInWithoutCallback(mBg, animationDuration);
    }

    private void fadeOutBgOnDragExit() {
        // Guarded like the fade-in in handleDnDEvent, so only buttons with a drop listener fade
        // the hover background out; at the end the background is set to GONE, leaving alpha at 0
        // for the next fade-in.
        if (mDropListener != null) {
            mBg.animate()
                    .alpha(0f)
                    .setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBg.setVisibility(GONE);
                        }
                    });
        }
    }

    private void fadeInTextOnDragEnter() {
        changeTextColorWithAnimation(true, true);
    }

    private void fadeOutTextOnDragExit() {
        changeTextColorWithAnimation(false, false);
    }

    /**
     * Shows the background in expandColor and puts the text back on the selector in selected
     * state.
     */
    private void expandAnimation() {
        mBg.setBackgroundColor(expandColor);
        mBg.clearAnimation();
        mBg.setVisibility(VISIBLE);
        CustomAnimations.animateViewByFadeInWithoutCallback(mBg, animationDuration);
        changeTextColorWithAnimation(false, true);
    }

    /**
     * Resets the text to the selector in unselected state, fades the background to alpha 0, then
     * hides it and sets its color to dragColor once the fade ends.
     */
    private void collapseAnimation() {
        fadeOutTextOnDragExit();
        mBg.animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBg.setVisibility(GONE);
                        mBg.setBackgroundColor(dragColor);
                    }
                });

    }

    /**
     * With isDragEntered the text uses the fixed colorDeselected; otherwise it uses the selector,
     * whose color follows the selected flag set on the next line.
     */
    private void changeTextColorWithAnimation(boolean isDragEntered, boolean isSelected) {
        if (isDragEntered) {
            mButton.setTextColor(colorDeselected);
        } else {
            mButton.setTextColor(mColors);
        }
        mButton.setSelected(isSelected);
    }

    private void onDrop(View view) {
        if (mDropListener != null) {
            mDropListener.onDropped(view);
        }
    }

    private void onDrag(View view, boolean isExit) {
        if (mDragListener != null) {
            mDragListener.onDragged(view, isExit);
        }
    }

    /**
     * Called with the drop target view when a TileView is dropped on a button that has non-empty
     * text.
     */
    @FunctionalInterface
    public interface OnDropListener {
        void onDropped(View view);
    }

    /**
     * Called on drag enter with isExited false and on drag exit with true.
     */
    @FunctionalInterface
    public interface OnDragListener {
        void onDragged(View view, boolean isExited);
    }
}

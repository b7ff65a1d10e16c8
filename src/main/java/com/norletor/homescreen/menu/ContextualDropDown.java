package com.norletor.homescreen.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.ThresholdClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dropdown header showing the selected item and a rotating chevron
 */
public class ContextualDropDown extends ConstraintLayout {

    protected ContextualDropDownAdapter mAdapter;

    /**
     * Notified when the dropdown is expanded or collapsed.
     * The dropdown itself is passed to the callback so the caller can reference its menu
     */
    private OnDropDownChangeListener mOnDropdownChangeListener;

    /* Delay in milliseconds before the dropdown expands while a view is dragged over it */
    private static final int DEFAULT_DEBOUNCE_DROPDOWN = 300;

    private boolean allowDragNDrop = true;

    private AtomicBoolean mIsExpanded = new AtomicBoolean(false);
    private AtomicBoolean mIsRotationAnimationRunning = new AtomicBoolean(false);
    private AtomicBoolean mIsEnteringNeeded = new AtomicBoolean(true);

    private TextView mText;
    private ImageView mIcon;
    private View mBorderMask;
    private View mBloom;

    /**
     * Posts run on the looper of the thread that builds the view, so it must be built on a thread
     * with a looper.
     */
    private Handler mUiHandler = new Handler();

    // Determines if the dropdown shows the selected item's text
    private boolean showSelectedItem;

    private static final String ALPHA = "alpha";

    private static final int START_ANGLE = 0;
    private static final int END_ANGLE = 90;

    private static final float NO_TRANSPARENCY = 1.0f;
    private static final float HALF_TRANSPARENCY = 0.5f;
    private static final float FULL_TRANSPARENCY = 0f;

    private int animationDuration;
    private RotateAnimation mDismissAnimation;
    private RotateAnimation mShowAnimation;
    private Animator mExitDragAnimation;
    private Animator mEnterDragAnimation;

    public ContextualDropDown(Context context) {
        this(
                context,
                null,
                R.attr.ContextualDropDownStyle
        );
    }

    public ContextualDropDown(Context context, AttributeSet attrs) {
        this(
                context,
                attrs,
                R.attr.ContextualDropDownStyle
        );
    }

    public ContextualDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the findViewById calls below.
        inflate(context, R.layout.contextual_dropdown_with_selected_layout, this);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ContextualDropDown);

        showSelectedItem = a.getBoolean(1, true);

        a.recycle();

        mText = findViewById(R.id.dropdown_text);
        mIcon = findViewById(R.id.dropdown_icon);

        mBorderMask = findViewById(R.id.dropdown_border_mask);
        mBloom = findViewById(R.id.dropdown_bloom);

        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mEnterDragAnimation = createEnterDragAnimation();
        mExitDragAnimation = createExitDragAnimation();

        mShowAnimation = createShowAnimation();
        mDismissAnimation = createDismissAnimation();

        configureTextAndArrow();

        setOnDragListener(this::handleDnDEvent);
        setOnClickListener(new ThresholdClickListener() {
            @Override
            public void onThresholdClick(View v) {
                // Clicks do nothing until a non-empty adapter is set.
                if (mAdapter == null || mAdapter.isEmpty())
                    return;
                // Toggles the dropdown
                if (mIsExpanded.get()) {
                    collapseWithCallback();
                } else {
                    expandWithCallback();
                }
            }
        });
    }

    public boolean isExpanded() {
        return mIsExpanded.get();
    }

    public void setOnDropDownListener(OnDropDownChangeListener listener) {
        mOnDropdownChangeListener = listener;
    }

    public void setAdapter(ContextualDropDownAdapter adapter) {
        // The adapter must not be null; it is used at once and again in disableDropDownIfEmpty.
        mAdapter = adapter;
        adapter.excludeSelectedItem(showSelectedItem);
        updateTextAndArrow();

        disableDropDownIfEmpty();
    }

    public ContextualDropDownAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Set dropdown click and animation enabling/disabling
     */
    public void setDropDownEnabled(boolean isEnabled) {
        if (isEnabled) {
            // Enables the chevron
            mIcon.setEnabled(true);
        } else {
            // Disabled dropdown, no animations or click events
            mIcon.setEnabled(false);
            // Dropping the icon animation also removes the held rotation, so a disabled chevron
            // sits at 0 degrees.
            mIcon.clearAnimation();
            mDismissAnimation.cancel();
            mShowAnimation.cancel();
        }
    }

    /**
     * Set dropdown click and animation enabling/disabling if the adapter is empty
     */
    public void disableDropDownIfEmpty() {
        setDropDownEnabled(!mAdapter.isEmpty());
    }

    /**
     * Updates the title of the dropdown to the selectedItems's title.
     *
     * @param itemId id of the item to select
     * @return id of the selected item afterwards
     */
    public long setSelectedItem(long itemId) {
        long curItemId = getSelectedItemId();

        // Selecting the current id does nothing. With no selection the current id is 0, so asking
        // for 0 is also a no-op.
        if (curItemId != itemId) {
            mAdapter.setSelectedItem(itemId);
            updateTextAndArrow();
            // The adapter's own selection is read back and returned, not the requested id.
            return getSelectedItemId();
        }

        return curItemId;
    }

    /**
     * Returns the selected item of the dropdown
     *
     * @return id of item; 0 as null
     */
    public long getSelectedItemId() {
        if (mAdapter == null || mAdapter.getSelectedItem() == null)
            return 0;
        return mAdapter.getSelectedItem().id;
    }

    public void setShowSelectedItem(boolean showSelectedItem) {
        // Order matters: the flag must be set before the layout is rebuilt and before the title is
        // refreshed, since both read it.
        excludeSelectedItemFromAdapter(showSelectedItem);
        configureTextAndArrow();
        updateTextAndArrow();
    }

    public void excludeSelectedItemFromAdapter(boolean showSelectedItem) {
        this.showSelectedItem = showSelectedItem;
        // The adapter must already be set.
        mAdapter.excludeSelectedItem(showSelectedItem);
    }

    /**
     * Enables or disables reacting to drag and drop events
     *
     * @param isAllowed Whether its applicable or not
     */
    public void allowDragNDrop(boolean isAllowed) {
        allowDragNDrop = isAllowed;
    }

    /**
     * Collapses the dropdown and resets the chevron
     */
    public void collapseChevron() {
        if (mIsExpanded.get()) {
            collapseDropDown();
        } else {
            // When the dropdown is not expanded, the dismiss rotation is started and then removed
            // at once, so the chevron returns to 0 degrees without animating.
            collapseDropDown();
            mIcon.clearAnimation();
            mDismissAnimation.cancel();
        }
    }

    public void enterDragAnimation() {
        cancelDragAnimations();
        // The bloom fade is skipped while the chevron rotates, so the two never play together.
        if (mIsRotationAnimationRunning.get()) return;
        mEnterDragAnimation.start();
    }

    public void exitDragAnimation() {
        cancelDragAnimations();
        if (mIsRotationAnimationRunning.get()) return;
        mExitDragAnimation.start();
    }

    private void cancelDragAnimations() {
        // end() runs before cancel() so a fade in progress jumps to its final alpha instead of
        // stopping partway.
        mEnterDragAnimation.end();
        mExitDragAnimation.end();
        mEnterDragAnimation.cancel();
        mExitDragAnimation.cancel();
    }

    public void cancelAllAnimations() {
        // Clears the icon animation unless a rotation is running or set on the icon
        if (!mIsRotationAnimationRunning.get()
                && !mDismissAnimation.equals(mIcon.getAnimation())
                && !mShowAnimation.equals(mIcon.getAnimation())) {
            mIcon.clearAnimation();
        }
        cancelDragAnimations();
    }

    public void setTextOfItemToDisable(String title) {
        mAdapter.setTextOfItemToDisable(title);
    }

    public void setAllItemsToDisable(boolean isDisabled) {
        mAdapter.setAllItemsToDisable(isDisabled);
    }

    /**
     * Show or hide the dropdown border mask if the dropdown is highlighted
     */
    protected void showBorderMask(boolean isEnabled) {
        mBorderMask.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Collapse dropdown and invoke callback
     */
    private void collapseWithCallback() {
        collapseDropDown();

        triggerCallback(false);
    }

    /**
     * Expand dropdown and invoke callback
     */
    private void expandWithCallback() {
        // The selected item is dropped from the displayed list while open. collapseDropDown
        // restores the list.
        mAdapter.removeSelectedFromDisplayedItems();
        setSelected(true);
        showBorderMask(true);

        mIcon.startAnimation(mShowAnimation);

        // The listener runs right after the rotation starts, so isExpanded() still returns false
        // inside onShowDropDown(true, ...).
        triggerCallback(true);
    }

    /*
     * Collapses the dropdown but do not notify the listener
     */
    private void collapseDropDown() {
        // Collapsing clears the flag at once, unlike expanding, so the collapse callback already
        // sees false.
        mIsExpanded.set(false);
        mAdapter.restoreDisplayedItems();
        setSelected(false);
        showBorderMask(false);

        mIcon.startAnimation(mDismissAnimation);
    }

    private void updateTextAndArrow() {
        DropDownItem selectedItem = mAdapter.getSelectedItem();

        // When the selected item is hidden or missing, the previous text is left as it was.
        if (showSelectedItem && selectedItem != null) {
            mText.setText(selectedItem.title);
        }
    }

    private void configureTextAndArrow() {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the other children's constraints. Clearing text and icon removes the
        // connections from the other mode before new ones are added.
        constraintSet.clone(this);

        constraintSet.clear(mText.getId());
        constraintSet.clear(mIcon.getId());

        int iconWidth = getResources().getDimensionPixelSize(R.dimen.dropdown_arrow_width);
        int iconHeight = getResources().getDimensionPixelSize(R.dimen.dropdown_arrow_height);
        int arrowMarginStart = getResources().getDimensionPixelSize(R.dimen.dropdown_arrow_margin_start);
        int arrowMarginEnd = getResources().getDimensionPixelSize(R.dimen.dropdown_arrow_margin_end);
        int textPadding = getResources().getDimensionPixelSize(R.dimen.menu_padding_start_default);

        constraintSet.constrainWidth(mIcon.getId(), iconWidth);
        constraintSet.constrainHeight(mIcon.getId(), iconHeight);
        constraintSet.constrainWidth(mText.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(mText.getId(), ConstraintSet.WRAP_CONTENT);

        // Default ordering, if the dropdown shows selected item text
        if (showSelectedItem) {
            mText.setVisibility(View.VISIBLE);
            constraintSet.connect(mIcon.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, arrowMarginEnd);
            // Top and bottom tied to the text keep the icon vertically centred on it.
            constraintSet.connect(mIcon.getId(), ConstraintSet.TOP, mText.getId(), ConstraintSet.TOP);
            constraintSet.connect(mIcon.getId(), ConstraintSet.BOTTOM, mText.getId(), ConstraintSet.BOTTOM);

            constraintSet.connect(mText.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, textPadding);
            constraintSet.connect(mText.getId(), ConstraintSet.END, mIcon.getId(), ConstraintSet.START, arrowMarginStart);
            constraintSet.connect(mText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(mText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            // For the dropdown that do not show selected item, align arrow icon to the center
        } else {
            mText.setVisibility(View.GONE);
            constraintSet.connect(mIcon.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, arrowMarginStart);
            constraintSet.connect(mIcon.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, arrowMarginEnd);
            constraintSet.connect(mIcon.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(mIcon.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }

        constraintSet.applyTo(this);
    }

    /**
     * Creates the rotation animation when the Dropdown is expanded, rotate clockwise
     */
    private RotateAnimation createShowAnimation() {

        RotateAnimation rotate = new RotateAnimation(START_ANGLE, END_ANGLE,
                Animation.RELATIVE_TO_SELF, HALF_TRANSPARENCY,
                Animation.RELATIVE_TO_SELF, HALF_TRANSPARENCY);
        // The rotation lasts twice as long as the bloom fade.
        rotate.setDuration(animationDuration * 2);
        rotate.setInterpolator(new AccelerateInterpolator());

        // Fill-after keeps the chevron at the end angle after the rotation, 90 degrees when open.
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsRotationAnimationRunning.set(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The expanded flag turns true only here, after the opening rotation ends. Until
                // then isExpanded() reads false, clicks toggle as if collapsed, and a drag
                // entering during the spin can schedule another expansion.
                mIsExpanded.set(true);
                mIsRotationAnimationRunning.set(false);
            }
        });
        return rotate;
    }

    /**
     * Creates the rotation animation when the Dropdown is collapsed, rotate counter clockwise
     */
    private RotateAnimation createDismissAnimation() {
        RotateAnimation rotate = new RotateAnimation(END_ANGLE, START_ANGLE,
                Animation.RELATIVE_TO_SELF, HALF_TRANSPARENCY,
                Animation.RELATIVE_TO_SELF, HALF_TRANSPARENCY);

        rotate.setDuration(animationDuration * 2);
        rotate.setInterpolator(new DecelerateInterpolator());

        rotate.setFillAfter(true);
        rotate.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsRotationAnimationRunning.set(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsExpanded.set(false);
                mIsRotationAnimationRunning.set(false);
            }
        });
        return rotate;
    }

    /**
     * Creates an enter drag animation to be played when a view is dragged over the menu
     */
    private Animator createEnterDragAnimation() {
        mBloom.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.contextual_background_drag_and_drop));

        ValueAnimator alphaToOneAnimator = ObjectAnimator.ofFloat(mBloom, ALPHA, FULL_TRANSPARENCY, NO_TRANSPARENCY);
        alphaToOneAnimator.setDuration(animationDuration);

        return alphaToOneAnimator;
    }

    /**
     * Creates an exit drag animation to be played when a view is dragged outside of the menu
     */
    private Animator createExitDragAnimation() {
        mBloom.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.contextual_background_drag_and_drop));

        ValueAnimator alphaToZeroAnimator = ObjectAnimator.ofFloat(mBloom, ALPHA, NO_TRANSPARENCY, FULL_TRANSPARENCY);
        alphaToZeroAnimator.setDuration(animationDuration);

        return alphaToZeroAnimator;
    }

    /**
     * Triggers a contextual menu dropdown state change
     *
     */
    private void triggerCallback(boolean isExpanded) {
        if (mOnDropdownChangeListener != null) {
            mOnDropdownChangeListener.onShowDropDown(isExpanded, this);
        }
    }


    /**
     * Handle drag and drop events over the menu dropdown
     */
    private boolean handleDnDEvent(View view, DragEvent event) {
        // Returning false ends drag events for this view for the rest of the drag once the adapter
        // is empty or drag and drop is off.
        if (!allowDragNDrop || mAdapter == null || mAdapter.getDisplayedItems().isEmpty())
            return false;

        // The drag's local state must be a View or null; null fails the instanceof check below and
        // the event is taken but ignored.
        View localDragEventObject = (View) event.getLocalState();
        if (!(localDragEventObject instanceof TileView))
            return true;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                doOnDragEntered();
                break;

            case DragEvent.ACTION_DROP:
                doOnDragExited();
                // False reports the drop as not accepted, even though it closes the dropdown.
                return false;

            case DragEvent.ACTION_DRAG_EXITED:
                doOnDragExitedNoCallbacks();
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                cancelDragAnimations();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Defer menu dropdown expansion and trigger dropdown enter drag animation when a view is dragged
     * over the menu
     */
    private void doOnDragEntered() {
        if (mIsExpanded.get()) return;

        enterDragAnimation();

        mIsEnteringNeeded.set(true);
        // Defers expansion of the dropdown menu: Events like dragging over or back in a short period of
        // time can cause flicking, add a threshold
        mUiHandler.postDelayed(() -> {
            if (mIsEnteringNeeded.get()) {
                exitDragAnimation();
                expandWithCallback();

                // Set up for next enter event
                mIsEnteringNeeded.set(true);
            }
        }, DEFAULT_DEBOUNCE_DROPDOWN);
    }

    /**
     * Cancels a pending expansion and collapses or fades out the dropdown
     */
    private void doOnDragExited() {
        // Passing null removes all callbacks and messages on this handler, not just the deferred
        // expansion.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mIsExpanded.get()) {
            // Only collapse dropdown if the current dragging view had requested an expand
            if (mIsEnteringNeeded.get()) {
                collapseDropDown();
                triggerCallback(false);
            }
        } else {
            exitDragAnimation();
        }

        mIsEnteringNeeded.set(false);
    }

    private void doOnDragExitedNoCallbacks() {
        mUiHandler.removeCallbacksAndMessages(null);
        if (!mIsExpanded.get()) {
            exitDragAnimation();
        }

        mIsEnteringNeeded.set(false);
    }

    /**
     * Listener notified when the dropdown is expanded or collapsed
     */
    public interface OnDropDownChangeListener {
        void onShowDropDown(boolean expanded, final ContextualDropDown dropDown);
    }

    private static class AnimationCallback implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

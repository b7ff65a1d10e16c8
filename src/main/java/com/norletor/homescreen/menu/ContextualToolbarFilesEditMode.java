/*
 * Edit-mode toolbar for file tiles, with deselect, select-all, delete and add-folder buttons taken
 * from an inflated layout. Clicks on the buttons pass through one internal listener that forwards
 * the button id to the caller's listener. Enabled states come from tile counts in
 * handleTileSelectionChange, and disableAllButtons and restoreAllButtons save them and put them
 * back. Every state update is posted to the view's message queue, so updates run later on the UI
 * thread in the order they were made.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.commonviews.ContextualButton;
import com.norletor.homescreen.utils.CustomAnimations;

public class ContextualToolbarFilesEditMode extends LinearLayout {

    private static final int DEFAULT_FADE_ANIM_DURATION_MS = 150;

    private OnButtonClickListener mButtonClickListener = null;
    private View.OnClickListener mInternalClickListener = null;
    /**
     * True between disableAllButtons and restoreAllButtons; while it is set, the four
     * mIs...Enabled flags hold the states saved before the buttons were disabled.
     */
    private boolean mButtonsTemporarilyDisabled;
    private ContextualButton mDeselectButton;
    private ContextualButton mSelectAllButton;
    private ContextualButton mDeleteButton;
    private ContextualImageButton mAddFolderButton;
    private boolean mIsDeselectButtonEnabled;
    private boolean mIsSelectAllButtonEnabled;
    private boolean mIsDeleteButtonEnabled;
    private boolean mIsAddFolderButtonEnabled;

    public ContextualToolbarFilesEditMode(Context context) {
        this(context, null, R.attr.ContextualToolbarEditModeStyle);
    }

    public ContextualToolbarFilesEditMode(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualToolbarEditModeStyle);
    }

    public ContextualToolbarFilesEditMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.contextual_toolbar_files_edit_mode, this);

        mDeselectButton = findViewById(R.id.files_deselect_button);
        mSelectAllButton = findViewById(R.id.files_selectall_button);
        mDeleteButton = findViewById(R.id.files_delete_button);
        mAddFolderButton = findViewById(R.id.files_addfolder_button);

        mDeselectButton.setButtonIsHighlighted();
        // Starts with a count of zero, so the deselect label shows no number until a selection
        // arrives.
        setDeselectButtonTileCounter(0);

        // Ignores any view that is not a Button or ImageButton, and does nothing while no outside
        // listener is set. A delete click then resets the buttons as if nothing were selected,
        // after the outside listener has run.
        mInternalClickListener = v -> {
            // Only react to clicks coming from buttons
            if (mButtonClickListener != null && (v instanceof Button || v instanceof ImageButton)) {
                int buttonId = v.getId();
                mButtonClickListener.onButtonClick(buttonId);
                if (buttonId == R.id.files_delete_button) {
                    handleTileSelectionChange(0, 0, false); // Reset the button states after deleting
                }
            }

        };
    }

    /**
     * A null listener also removes the internal listener from all four buttons, so clicks stop
     * reaching it.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
        mDeselectButton.setOnClickListener(listener != null ? mInternalClickListener : null);
        mSelectAllButton.setOnClickListener(mButtonClickListener != null ? mInternalClickListener : null);
        mDeleteButton.setOnClickListener(mButtonClickListener != null ? mInternalClickListener : null);
        mAddFolderButton.setOnClickListener(mButtonClickListener != null ? mInternalClickListener : null);
    }

    /**
     * With tileSelectedCount 0 only select-all is enabled. Otherwise deselect is enabled,
     * select-all is enabled only while some tiles are unselected (5 of 5 selected disables it, 3
     * of 5 keeps it), and delete follows disableDeleteButton. The add-folder button is not changed
     * here.
     */
    public void handleTileSelectionChange(final int tileCount, final int tileSelectedCount, final boolean disableDeleteButton) {
        post(() -> {
            if (tileSelectedCount == 0) {
                mDeselectButton.setEnabled(false);
                mSelectAllButton.setEnabled(true);
                mDeleteButton.setEnabled(false);
            } else {
                mSelectAllButton.setEnabled(tileSelectedCount != tileCount);
                mDeselectButton.setEnabled(true);
                mDeleteButton.setEnabled(!disableDeleteButton);
            }

            setDeselectButtonTileCounter(tileSelectedCount);
            invalidate();
        });
    }

    /**
     * At zero, the placeholder " (%1$d)" is cut out of the raw string when it appears there, so no
     * count is shown; any other count is formatted into that placeholder, e.g. 3 fills it with 3.
     */
    private void setDeselectButtonTileCounter(int tileSelectedCount) {
        String counterText = tileSelectedCount == 0
            ? getResources().getString(R.string.editmode_deselect).replace(" (%1$d)", "")
            : getResources().getString(R.string.editmode_deselect, tileSelectedCount);

        mDeselectButton.setText(counterText);
    }

    /**
     * The guard stops a second call from saving the already-disabled states, which would make
     * restoreAllButtons leave every button off.
     */
    public void disableAllButtons() {
        post(() -> {
            if (!mButtonsTemporarilyDisabled) {
                mIsDeselectButtonEnabled = mDeselectButton.isEnabled();
                mIsSelectAllButtonEnabled = mSelectAllButton.isEnabled();
                mIsDeleteButtonEnabled = mDeleteButton.isEnabled();
                mIsAddFolderButtonEnabled = mAddFolderButton.isEnabled();
                mDeselectButton.setEnabled(false);
                mSelectAllButton.setEnabled(false);
                mDeleteButton.setEnabled(false);
                mAddFolderButton.setEnabled(false);
                mButtonsTemporarilyDisabled = true;
            }
        });
    }

    /**
     * Does nothing unless disableAllButtons ran first, and puts back only the states saved then.
     */
    public void restoreAllButtons() {
        post(() -> {
            if (mButtonsTemporarilyDisabled) {
                mDeselectButton.setEnabled(mIsDeselectButtonEnabled);
                mSelectAllButton.setEnabled(mIsSelectAllButtonEnabled);
                mDeleteButton.setEnabled(mIsDeleteButtonEnabled);
                mAddFolderButton.setEnabled(mIsAddFolderButtonEnabled);
                mButtonsTemporarilyDisabled = false;
            }
        });
    }

    public void showAddFolderButton(boolean isVisible) {
        if (isVisible) {
            mAddFolderButton.show();
        } else {
            mAddFolderButton.hide();
        }
    }

    /**
     * Any running animation is cancelled and its listener removed before the new visibility is
     * set, so an earlier fade no longer has a listener attached and the value passed here holds.
     */
    @Override
    public void setVisibility(int visibility) {
        Animation anim = getAnimation();
        if (anim != null) {
            anim.cancel();
            anim.setAnimationListener(null);
        }
        clearAnimation();
        super.setVisibility(visibility);
    }

    public void setVisibilityAnimated(boolean visible) {
        if (visible) {
            fadeIn();
        } else {
            fadeOut();
        }
    }

    /**
     * Starts from GONE so the fade begins from a hidden view; fadeOut below starts from VISIBLE
     * for the same reason. Both calls to setVisibility go through the override above and cancel
     * any running fade.
     */
    private void fadeIn() {
        clearAnimation();
        setVisibility(View.GONE);
        CustomAnimations.animateViewByFadeIn(this, DEFAULT_FADE_ANIM_DURATION_MS);
    }

    private void fadeOut() {
        clearAnimation();
        setVisibility(View.VISIBLE);
        CustomAnimations.animateViewByFadeOut(this, DEFAULT_FADE_ANIM_DURATION_MS);
    }

    @FunctionalInterface
    public interface OnButtonClickListener {
        void onButtonClick(int buttonId);
    }
}

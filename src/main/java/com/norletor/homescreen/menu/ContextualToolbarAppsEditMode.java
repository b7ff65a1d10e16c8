/*
 * Edit-mode toolbar with deselect, select-all and delete buttons, inflated from a layout into
 * itself. Clicks on any of the three reach the registered OnButtonClickListener as the clicked
 * button's view id. handleTileSelectionChange enables or disables the buttons and updates the
 * count in the deselect label from the current tile selection.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.commonviews.ContextualButton;

/**
 * Toolbar used in the apps edit mode
 */
public class ContextualToolbarAppsEditMode extends LinearLayout {

    public interface OnButtonClickListener {
        /**
         * id is the view id of the clicked button, one of the three button ids in the inflated
         * layout.
         */
        void onButtonClick(int id);
    }

    private ContextualButton mDeleteButton;
    private ContextualButton mSelectAllButton;
    private ContextualButton mDeselectButton;

    private OnButtonClickListener mOnButtonClickListener;
    private OnClickListener mInternalOnClickListener;

    public ContextualToolbarAppsEditMode(final Context context) {
        this(context, null);
    }

    public ContextualToolbarAppsEditMode(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualToolbarEditModeStyle);
    }

    public ContextualToolbarAppsEditMode(final Context context,
                                         final AttributeSet attrs,
                                         final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root and attaching adds the buttons as its children, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.contextual_toolbar_apps_edit_mode, this, true);

        mOnButtonClickListener = null;
        mInternalOnClickListener = (v) -> {
            // Only Button views forward clicks, and nothing happens while no listener is set.
            if (v instanceof Button) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onButtonClick(v.getId());
                }
            }
        };

        mDeselectButton = findViewById(R.id.apps_deselect_button);
        mDeselectButton.setButtonIsHighlighted();
        mSelectAllButton = findViewById(R.id.apps_selectall_button);
        mDeleteButton = findViewById(R.id.apps_delete_button);

        // Starts in the no-selection state.
        resetButtonStates();
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
        // Click listeners are attached only here, so the buttons do nothing when clicked until
        // this is called. Passing null keeps them attached but forwards nothing.
        findViewById(R.id.apps_deselect_button).setOnClickListener(mInternalOnClickListener);
        findViewById(R.id.apps_selectall_button).setOnClickListener(mInternalOnClickListener);
        findViewById(R.id.apps_delete_button).setOnClickListener(mInternalOnClickListener);
    }

    /**
     * State for an empty selection: deselect label without a count, deselect and delete disabled,
     * select-all enabled.
     */
    public void resetButtonStates() {
        setDeselectButtonText(0);
        mDeselectButton.setEnabled(false);
        mSelectAllButton.setEnabled(true);
        mDeleteButton.setEnabled(false);
    }

    public void handleTileSelectionChange(final int totalCount, final int selectedCount, final boolean disableDeleteOption) {
        // Posting runs the update on the view's UI thread after its current work, so callers on
        // any thread can use this.
        post(() -> {
            if (selectedCount == 0) {
                resetButtonStates();
            } else {
                // Select-all is disabled only when every tile is selected. For
                // example, with 10 in total and 10 selected it is disabled.
                mSelectAllButton.setEnabled(selectedCount != totalCount);
                mDeselectButton.setEnabled(true);
                // Delete stays disabled while the caller passes disableDeleteOption, even with
                // tiles selected.
                mDeleteButton.setEnabled(!disableDeleteOption);
                setDeselectButtonText(selectedCount);
            }

            invalidate();
        });
    }

    private void setDeselectButtonText(final int selectedCount) {
        final String buttonText;
        if (selectedCount == 0) {
            // With no selection the " (%1$d)" placeholder is cut out of the string, so the label
            // shows no count. This works only when the resource text contains exactly that
            // substring.
            buttonText = getResources().getString(R.string.editmode_deselect).replace(" (%1$d)", "");
        } else {
            // Otherwise the count fills the placeholder, so 3 selected tiles put 3 in the label.
            buttonText = getResources().getString(R.string.editmode_deselect, selectedCount);
        }

        mDeselectButton.setText(buttonText);
    }
}

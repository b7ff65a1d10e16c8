/*
 * Edit-mode toolbar for search results with a single open-file-location button. It inflates its
 * layout, starts the button disabled, and lets callers set the button's click listener and enabled
 * state.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.commonviews.ContextualButton;

public class ContextualToolbarSearchEditMode extends LinearLayout {

    private ContextualButton mOpenFileLocationButton;

    public ContextualToolbarSearchEditMode(Context context) {
        this(context, null, R.attr.ContextualToolbarEditModeStyle);
    }

    public ContextualToolbarSearchEditMode(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualToolbarEditModeStyle);
    }

    public ContextualToolbarSearchEditMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The button stays disabled until a caller passes true to enableButton.
     */
    private void init() {
        inflate(getContext(), R.layout.contextual_toolbar_search_edit_mode, this);

        mOpenFileLocationButton = findViewById(R.id.open_file_location_button);
        mOpenFileLocationButton.setEnabled(false);
    }

    public void setClickListener(View.OnClickListener listener) {
        mOpenFileLocationButton.setOnClickListener(listener);
    }

    /**
     * Redraws after the change so the new enabled look shows right away.
     */
    public void enableButton(final boolean enable) {
        mOpenFileLocationButton.setEnabled(enable);
        invalidate();
    }
}

/*
 * Toolbar content for the normal files mode: it inflates its layout straight into this
 * LinearLayout and adds no behavior of its own.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;

public class ContextualToolbarFilesNormalMode extends LinearLayout {

    private Context mContext;

    public ContextualToolbarFilesNormalMode(final Context context) {
        this(context, null);
    }

    public ContextualToolbarFilesNormalMode(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContextualToolbarFilesNormalMode(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and
     * nothing has to be added by hand.
     */
    private void init(final Context context) {
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.contextual_toolbar_files_normal_mode, this, true);
    }
}

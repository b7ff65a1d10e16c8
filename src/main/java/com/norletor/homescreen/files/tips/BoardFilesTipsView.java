/*
 * Tips card for board files: it inflates its own layout into the TipsView base, takes its size
 * from the tipsview dimensions, and hides the sharing button and its divider, leaving the base
 * class to wire the other buttons.
 */
package com.norletor.homescreen.files.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norletor.homescreen.R;

public class BoardFilesTipsView extends TipsView {
    public BoardFilesTipsView(Context context) {
        this(context, null, 0);
    }

    public BoardFilesTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoardFilesTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        inflate(context, R.layout.tips_view_board_files, this);

        setLayoutParams(new ViewGroup.LayoutParams(
            ((int)getResources().getDimension(R.dimen.tipsview_width)),
            ((int)getResources().getDimension(R.dimen.tipsview_height))));

        // The base initButtons still looks up nbSharingButton and sets its listener, so the view
        // must stay in the layout; GONE hides it and frees its space.
        findViewById(R.id.nbSharingButton).setVisibility(GONE);
        findViewById(R.id.buttonsDivider).setVisibility(GONE);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
    }
}

/*
 * Adds nothing to LinearLayout; the layout manager tells section underlines apart by this type,
 * both when choosing a scroll anchor and when recycling off-screen children.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/*
This view separates two sections in the recycle view
*/
public class UnderlineView extends LinearLayout {

    /**
     * Each constructor only forwards to LinearLayout, so the view can be created in code or
     * inflated from XML.
     */
    public UnderlineView(Context context) {
        super(context);
    }

    public UnderlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlineView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

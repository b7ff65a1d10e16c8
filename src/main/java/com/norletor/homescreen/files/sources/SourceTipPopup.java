/*
 * Shows a short message in a popup window inflated from source_tip_popup, using the contextual
 * drop-down animation.
 */
package com.norletor.homescreen.files.sources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletor.homescreen.R;

public class SourceTipPopup extends PopupWindow {

    private final View view;

    @SuppressLint("InflateParams")
    public SourceTipPopup(Context context, int messageRes) {
        super(context, null, 0);
        // Inflated with no parent, so the popup itself hosts the view; the listener set later
        // attaches to this root, which makes the whole tip clickable.
        view = LayoutInflater.from(context).inflate(R.layout.source_tip_popup, null, true);
        TextView message = view.findViewById(R.id.pop_message);
        message.setText(messageRes);
        setContentView(view);
        setAnimationStyle(R.style.ContextualDropDownAnimation);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

}

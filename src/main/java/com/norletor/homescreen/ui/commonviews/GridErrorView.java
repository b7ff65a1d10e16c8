/*
 * Inflates the grid_error layout into itself and shows error, description and optional trace text,
 * with an OK button that hides the whole view.
 */
package com.norletor.homescreen.ui.commonviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.homescreen.ui.R;

public class GridErrorView extends LinearLayout {
    private TextView idDescription;
    private TextView idError;
    private TextView idTrace;

    public GridErrorView(Context context) {
        super(context);
        init();
    }

    public GridErrorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public GridErrorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        // Attaching to this makes the layout's views children of this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.grid_error, this);
        idError = (TextView) findViewById(R.id.id_error);
        idDescription = (TextView) findViewById(R.id.id_description);
        ((Button) findViewById(R.id.ok_button)).setOnClickListener(view -> {
            // GONE also frees the view's layout space, and nothing in this class makes it visible
            // again.
            setVisibility(View.GONE);
        });
        idTrace = (TextView) findViewById(R.id.id_trace);
    }

    /**
     * Sets the left, top and right margins to 0 and the bottom margin to the given value; the cast
     * throws unless the text view sits in a LinearLayout.
     */
    private void setBottomMartin(TextView textView, int bottomMartin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lp.setMargins(0, 0, 0, bottomMartin);
        textView.setLayoutParams(lp);
    }

    public void setErrors(String errorText, String descriptionText) {
        setErrors(errorText, descriptionText, null);
    }

    public void setErrors(String errorText, String descriptionText, String trace) {
        idError.setText(errorText);
        idDescription.setText(descriptionText);
        // TextUtils.isEmpty is true for both null and the empty string, so the two-argument
        // overload always hides the trace.
        if (TextUtils.isEmpty(trace)) {
            idTrace.setVisibility(GONE);
        } else {
            idTrace.setVisibility(VISIBLE);
            idTrace.setText(trace);
        }
    }
}

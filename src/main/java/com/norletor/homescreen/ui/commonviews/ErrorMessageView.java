/*
 * Shows an error message and description on a toast-style background, with a single button that
 * hides the view by default. Callers set the texts through setErrorText and may replace the button
 * behaviour through setButtonClickListener.
 */
package com.norletor.homescreen.ui.commonviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norletor.homescreen.ui.R;

public class ErrorMessageView extends ConstraintLayout {

    private TextView descriptionTextView;
    private Button gotItButton;
    private TextView messageTextView;

    public ErrorMessageView(@NonNull Context context) {
        super(context);
        init();
    }

    public ErrorMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorMessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this view as root, inflate attaches the layout and returns this view itself, so the
        // background is set on the whole error view.
        View inflatedView = inflate(getContext(), R.layout.view_error_message, this);
        inflatedView.setBackground(getResources().getDrawable(R.drawable.commontoasts_text_toast_background));
        gotItButton = inflatedView.findViewById(R.id.commondialogs_positive_button);
        // Default action: GONE takes the view out of layout rather than leaving blank space
        // behind.
        gotItButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        this.messageTextView = inflatedView.findViewById(R.id.messageTextView);
        this.descriptionTextView = inflatedView.findViewById(R.id.errorDescriptionTextView);
    }

    public void setErrorText(String message, String description) {
        messageTextView.setText(message);
        descriptionTextView.setText(description);
    }

    /**
     * Replaces the default listener, so the view no longer hides itself on click unless the new
     * listener does so.
     */
    public void setButtonClickListener(OnClickListener clickListener) {
        gotItButton.setOnClickListener(clickListener);
    }
}

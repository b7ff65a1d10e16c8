/*
 * A message box with ignore and fix buttons; setMessage sets all three texts, and button clicks
 * are forwarded to the NetworkErrorCallback when one is set.
 */
package com.norletor.homescreen.ui.commonviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.ui.R;

public class NetworkErrorView extends FrameLayout {
    private Button ignoreButton;
    private Button fixButton;
    private TextView messageTextView;
    private NetworkErrorCallback networkErrorCallback;

    public NetworkErrorView(@NonNull Context context) {
        super(context);
        init();
    }

    public NetworkErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetworkErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this view as root, inflate returns this view itself, so the background on the next
        // line is set on the NetworkErrorView.
        View view = inflate(getContext(), R.layout.view_network_error, this);
        view.setBackground(getResources().getDrawable(R.drawable.commontoasts_text_toast_background));
        ignoreButton = findViewById(R.id.ignoreButton);
        fixButton = findViewById(R.id.fixButton);
        messageTextView = findViewById(R.id.messageTextView);

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a callback set or replaced after init still
                // applies; with none set, the click does nothing.
                if (networkErrorCallback != null) {
                    networkErrorCallback.onIgnoreButtonClicked();
                }
            }
        });

        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkErrorCallback != null) {
                    networkErrorCallback.onFixButtonClicked();
                }
            }
        });
    }

    /**
     * Sets the message and both button labels in one call.
     */
    public void setMessage(String message, String ignore, String fix) {
        messageTextView.setText(message);
        ignoreButton.setText(ignore);
        fixButton.setText(fix);
    }

    public void setCallback(NetworkErrorCallback callback) {
        this.networkErrorCallback = callback;
    }

    /**
     * Implemented by the owner to react to the ignore and fix buttons.
     */
    public interface NetworkErrorCallback {
        void onIgnoreButtonClicked();

        void onFixButtonClicked();
    }
}

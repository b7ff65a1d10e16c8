/*
 * A full-size transparent view with a message, an ignore button and a switch button, meant to be
 * added through WindowManager with the params from getUsbViewLayoutParams. Clicks on the view's
 * background and on each button go to separate UsbViewCallback methods when a callback is set;
 * with none set, clicks do nothing.
 */
package com.norletor.homescreen.ui.commonviews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.ui.R;

public class UsbView extends FrameLayout {
    private Button ignoreButton;
    private Button switchButton;
    private TextView messageTextView;
    private UsbViewCallback usbViewCallback;

    public UsbView(@NonNull Context context) {
        super(context);
        init();
    }

    public UsbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UsbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this view as root, inflate returns this view, so the transparent background and the
        // click listener below apply to the UsbView itself.
        View view = inflate(getContext(), R.layout.view_usb, this);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        ignoreButton = findViewById(R.id.ignoreButton);
        // The switch button is the layout's view with id fixButton.
        switchButton = findViewById(R.id.fixButton);
        messageTextView = findViewById(R.id.messageTextView);
        // The buttons consume their own clicks, so this fires only for taps elsewhere on the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usbViewCallback != null) {
                    usbViewCallback.onViewClicked();
                }
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usbViewCallback != null) {
                    usbViewCallback.onIgnoreButtonClicked();
                }
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usbViewCallback != null) {
                    usbViewCallback.onSwitchButtonClicked();
                }
            }
        });
    }

    /**
     * Builds new params on each call: full width and height, window type 2106, no flags, and a
     * translucent format so the transparent background shows what lies beneath.
     */
    public WindowManager.LayoutParams getUsbViewLayoutParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 2106, 0, PixelFormat.TRANSLUCENT);
    }

    /**
     * switchInput is the label for the switch button.
     */
    public void setMessage(String message, String ignore, String switchInput) {
        messageTextView.setText(message);
        ignoreButton.setText(ignore);
        switchButton.setText(switchInput);
    }

    public void setCallback(UsbViewCallback callback) {
        this.usbViewCallback = callback;
    }

    /**
     * Implemented by the owner to tell apart a tap on the background, the ignore button and the
     * switch button.
     */
    public interface UsbViewCallback {
        void onViewClicked();

        void onIgnoreButtonClicked();

        void onSwitchButtonClicked();

    }
}

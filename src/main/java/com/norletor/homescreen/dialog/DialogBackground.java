/*
 * Full-size overlay that shows either a plain text toast or an interactive toast with a message
 * and up to three buttons, and turns a tap on itself into a dismissal when the current toast
 * allows it. Both show methods dim the side navigation items, make the overlay visible and, when a
 * delay applies, post a DISMISS_TOAST message to a main-looper handler. dismiss() removes that
 * message, hides the overlay, restores the navigation bar and notifies the callback. A button
 * click reports its kind to the DialogCallback and then dismisses, so onButtonClicked comes before
 * onDialogDismissed.
 */
package com.norletor.homescreen.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commontoasts.texttoast.BaseTextToast;
import com.norletor.homescreen.ui.toolbar.NavigationBar;

public class DialogBackground extends RelativeLayout {

    private View mToastLayout;
    private TextView mMessageTextView;
    private Button mPositiveButton;
    private Button mNeutralButton;
    private Button mNegativeButton;

    /**
     * Stays null until setNavigationBar is called; the show and dismiss paths then skip every
     * navigation change.
     */
    private NavigationBar mNavigationBar = null;
    /**
     * Set by the interactive show and cleared in dismiss() after onDialogDismissed, so one
     * callback is not told of the same dismissal twice.
     */
    private DialogCallback mDialogCallback = null;
    /**
     * Decides whether a tap or long-press on the overlay dismisses; the text toast path always
     * sets it true.
     */
    private boolean mCancellable = false;
    private BaseTextToast mTextToast = null;
    private Handler mDismissHandler;
    /**
     * The what code of the delayed dismiss message, so removeMessages cancels exactly the pending
     * auto-dismiss.
     */
    private static final int DISMISS_TOAST = 4474197;

    public DialogBackground(final Context context) {
        this(context, null);
    }

    public DialogBackground(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with attach set to true, so the findViewById lookups below search the inflated
        // children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.popup_dialog_toast_layout, this, true);

        mToastLayout = findViewById(R.id.popup_dialog_toast_button_layout);
        mMessageTextView = findViewById(R.id.popup_dialog_toast_message);
        mPositiveButton = findViewById(R.id.commondialogs_positive_button);
        mNeutralButton = findViewById(R.id.commondialogs_neutral_button);
        mNegativeButton = findViewById(R.id.commondialogs_negative_button);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancellable) {
                    dismiss();
                }
            }
        });

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCancellable) {
                    dismiss();
                }
                // Returns true even when not cancellable, so the long-press is consumed either
                // way.
                return true;
            }
        });

        mToastLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the toast so they don't reach the background
            }
        });

        // Runs on the main thread; the visibility check makes a message that arrives after the
        // overlay was hidden do nothing.
        mDismissHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (getVisibility() == View.VISIBLE) {
                    dismiss();
                }
            }
        };
    }

    /**
     * The separate toast shows the text. The overlay keeps its own panel invisible and only
     * catches taps, which dismiss because mCancellable is set true, and the auto-dismiss delay is
     * the toast's own duration. The shown caller in DialogService calls dismiss() first, which
     * removes any earlier pending message.
     */
    public void show(final BaseTextToast toast) {
        hideNavigationButtons();
        setVisibility(View.VISIBLE);
        mToastLayout.setVisibility(View.INVISIBLE);
        mTextToast = toast;
        mCancellable = true;
        Message msg = mDismissHandler.obtainMessage(DISMISS_TOAST);
        mDismissHandler.sendMessageDelayed(msg, mTextToast.getToastDurationInMillis());
    }


    /**
     * With isCancelable() false, a tap on the overlay does nothing; only a button, the timer or a
     * dismiss() call closes the toast.
     */
    public void show(final InteractiveToastParameters parameters, final DialogCallback dialogCallback) {
        hideNavigationButtons();
        setVisibility(View.VISIBLE);
        mToastLayout.setVisibility(View.VISIBLE);
        mCancellable = parameters.isCancelable();
        mDialogCallback = dialogCallback;
        mMessageTextView.setText(parameters.getMessage());

        if (parameters.hasButtons()) {
            // One listener serves all three buttons and tells them apart by view id.
            final OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (v != null && v instanceof Button) {
                        final int clickType;
                        // Ids other than the positive and neutral buttons fall to BUTTON_NEGATIVE.
                        switch (v.getId()) {
                            case R.id.commondialogs_positive_button:
                                clickType = AlertDialog.BUTTON_POSITIVE;
                                break;
                            case R.id.commondialogs_neutral_button:
                                clickType = AlertDialog.BUTTON_NEUTRAL;
                                break;
                            default:
                                clickType = AlertDialog.BUTTON_NEGATIVE;
                                break;
                        }
                        if (mDialogCallback != null) {
                            // The buttons carry no extra data, so an empty SparseArray is passed.
                            mDialogCallback.onButtonClicked(clickType, new SparseArray<>());
                        }
                    }
                    // Runs for every click, after the callback, and dismiss() then sends
                    // onDialogDismissed and clears the callback.
                    dismiss();
                }
            };

            mPositiveButton.setText(parameters.getPositiveButtonText());
            mPositiveButton.setVisibility(parameters.hasPositiveButton() ? View.VISIBLE : View.GONE);
            mPositiveButton.setOnClickListener(clickListener);

            mNeutralButton.setText(parameters.getNeutralButtonText());
            mNeutralButton.setVisibility(parameters.hasNeutralButton() ? View.VISIBLE : View.GONE);
            mNeutralButton.setOnClickListener(clickListener);

            mNegativeButton.setText(parameters.getNegativeButtonText());
            mNegativeButton.setVisibility(parameters.hasNegativeButton() ? View.VISIBLE : View.GONE);
            mNegativeButton.setOnClickListener(clickListener);
        } else {
            mPositiveButton.setVisibility(View.GONE);
            mNeutralButton.setVisibility(View.GONE);
            mNegativeButton.setVisibility(View.GONE);
        }

        // Later checks override earlier ones: if both strips are requested, the warning amber wins
        // over the info blue, and with neither the accent matches the plain background color.
        int accentColorRes = R.color.popup_dialog_background;

        if (parameters.hasInfoStrip()) {
            accentColorRes = R.color.popup_dialog_accent_color_blue;
        }

        if (parameters.hasWarningStrip()) {
            accentColorRes = R.color.popup_dialog_accent_color_amber;
        }

        // Requires the panel background to be a LayerDrawable holding a GradientDrawable under
        // R.id.popup_dialog_accent_color; otherwise the casts or setColor fail.
        final LayerDrawable layerDrawable = (LayerDrawable) mToastLayout.getBackground();
        final GradientDrawable accentColorDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.popup_dialog_accent_color);
        final int accentColor = ContextCompat.getColor(getContext(), accentColorRes);

        accentColorDrawable.setColor(accentColor);
        // A delay of zero or less posts no timer, so the toast stays until a button, a cancellable
        // tap or dismiss() closes it.
        if (parameters.getDismissAfterMs() > 0) {
            Message msg = mDismissHandler.obtainMessage(DISMISS_TOAST);
            mDismissHandler.sendMessageDelayed(msg, parameters.getDismissAfterMs());
        }
    }

    public void dismiss() {
        // Removing the pending message first stops an old timer from closing a toast shown later.
        mDismissHandler.removeMessages(DISMISS_TOAST);
        setVisibility(View.INVISIBLE);
        showNavigationButtons();
        // The text toast is cancelled and forgotten only while its view is still visible.
        if (mTextToast != null && mTextToast.getView().getVisibility() == View.VISIBLE) {
            mTextToast.cancel();
            mTextToast = null;
        }
        // Clearing after the call keeps a second dismiss() from notifying the same callback again.
        if (mDialogCallback != null) {
            mDialogCallback.onDialogDismissed();
            mDialogCallback = null;
        }
    }

    public void setNavigationBar(NavigationBar navigationBar) {
        mNavigationBar = navigationBar;
    }

    /**
     * Reverses hideNavigationButtons: the middle items come back and the side items are no longer
     * dimmed.
     */
    public void showNavigationButtons() {
        if (mNavigationBar != null) {
            mNavigationBar.showMiddleNavbarItems(true);
            mNavigationBar.dimSideNavbarItems(false);
        }
    }

    public void hideNavigationButtons() {
        if (mNavigationBar != null) {
            mNavigationBar.showMiddleNavbarItems(false);
            mNavigationBar.dimSideNavbarItems(true);
        }
    }

    public boolean isCancellable() {
        return mCancellable;
    }

    /**
     * Returns 0 when no text toast is held.
     */
    public long getTextToastDurationInMillis() {
        if (mTextToast != null) {
            return mTextToast.getToastDurationInMillis();
        }
        return 0;
    }
}

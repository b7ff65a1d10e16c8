/*
 * Same build as the rounded toast but with the plain text layout, its own bottom margin and the
 * long duration, so getToastDurationInMillis reports 3500 ms.
 */
package com.norletor.homescreen.ui.commontoasts.texttoast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norletor.homescreen.ui.R;

public final class TextToast extends BaseTextToast {
    private static final int DEFAULT_DURATION = Toast.LENGTH_LONG;

    private TextToast(Context context) {
        super(context);
    }

    public static TextToast create(Activity activity, String text, boolean isBSQ) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup container = activity.findViewById(R.id.text_toast_layout_root);
        // Same container rule: a matching view in the activity receives the layout and becomes the
        // toast's view; without one, the new layout is used.
        View layout = inflater.inflate(R.layout.commontoasts_text_toast, container);

        TextView textView = layout.findViewById(R.id.commontoasts_text_toast_message);
        textView.setText(text);

        TextToast textToast = new TextToast(activity);
        textToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                textToast.getToastBottomYOffset(activity, R.dimen.commontoasts_text_toast_margin_bottom, isBSQ));
        textToast.setDuration(DEFAULT_DURATION);
        textToast.setView(layout);
        return textToast;
    }

    /**
     * Returns the toast already shown, so callers can still cancel it early.
     */
    public static TextToast show(Activity activity, String text, boolean isBSQ) {
        TextToast toast = create(activity, text, isBSQ);
        toast.show();
        return toast;
    }
}

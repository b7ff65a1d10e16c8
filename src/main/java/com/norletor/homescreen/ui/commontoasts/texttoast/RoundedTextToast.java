/*
 * Builds a bottom-centred toast from a rounded text layout with the short duration. create returns
 * it unshown so callers can adjust it first, while show also displays it.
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

public final class RoundedTextToast extends BaseTextToast {
    private static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;

    private RoundedTextToast(Context context) {
        super(context);
    }

    public static RoundedTextToast create(Activity activity, String text, boolean isBSQ) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final ViewGroup container = activity.findViewById(R.id.rounded_text_toast_layout_root);
        // If the activity holds a view with this id, inflate attaches the layout to it and returns
        // that container; otherwise it returns the new layout, and either way the message view is
        // looked up inside the result.
        final View layout = inflater.inflate(R.layout.commontoasts_rounded_text_toast, container);

        final TextView textView = layout.findViewById(R.id.commontoasts_rounded_text_toast_message);
        textView.setText(text);

        final RoundedTextToast roundedTextToast = new RoundedTextToast(activity);
        roundedTextToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                roundedTextToast.getToastBottomYOffset(activity,
                        R.dimen.commontoasts_rounded_text_toast_margin_bottom, isBSQ));
        // LENGTH_SHORT, so getToastDurationInMillis reports 2000 ms for this toast.
        roundedTextToast.setDuration(DEFAULT_DURATION);
        roundedTextToast.setView(layout);
        return roundedTextToast;
    }

    public static RoundedTextToast show(Activity activity, String text, boolean isBSQ) {
        final RoundedTextToast toast = create(activity, text, isBSQ);
        toast.show();
        return toast;
    }
}

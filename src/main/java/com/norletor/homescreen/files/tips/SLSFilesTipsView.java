/*
 * Tips card for SLS files: it inflates its own layout, takes its size from the tipsview
 * dimensions, and makes the links in the description text tappable but not underlined. Each
 * URLSpan in the text is swapped for a URLSpanNoUnderline that has the same URL and covers the
 * same range, so only how the link is drawn changes.
 */
package com.norletor.homescreen.files.tips;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.homescreen.R;

public class SLSFilesTipsView extends TipsView {
    public SLSFilesTipsView(Context context) {
        this(context, null, 0);
    }

    public SLSFilesTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLSFilesTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        inflate(context, R.layout.tips_view_sls_files, this);

        setLayoutParams(new ViewGroup.LayoutParams(
            ((int)getResources().getDimension(R.dimen.tipsview_width)),
            ((int)getResources().getDimension(R.dimen.tipsview_height))));

        //Disable underline in the url text
        TextView tv = (TextView) findViewById(R.id.descriptionTextView);
        // Without LinkMovementMethod, URL spans in a TextView are drawn but do not respond to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence t = tv.getText();
        if (t != null) {
            // The text is treated as a SpannableString so that its spans can be removed and added
            // in place, with no need to call setText again.
            SpannableString spannableString = (SpannableString) t;
            URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
            for(URLSpan span: spans) {
                // The range is read before removeSpan, because a span that has been removed no
                // longer has a start or end.
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                spannableString.removeSpan(span);
                // The new span keeps the old URL and is set over the same start and end, so
                // tapping still opens the same link.
                span = new URLSpanNoUnderline(span.getURL());
                spannableString.setSpan(span, start, end, 0);
            }
        }
    }

    /**
     * A URLSpan that keeps the link colour from super.updateDrawState and then turns off the
     * underline; the order matters, because super turns the underline on.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
    }
}

/*
 * Base card for file tips, a vertical LinearLayout. Subclasses inflate the content in initViews,
 * then one shared click listener is attached to the sharing, USB and "got it" buttons, and the
 * title is given the handwriting typeface. The sharing and USB buttons open URLs taken from string
 * resources, and "got it" is passed on to an optional GotItListener.
 */
package com.norletor.homescreen.files.tips;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.TypefaceProvider;

public class TipsView extends LinearLayout {

    public interface GotItListener {
        void onGotItClicked();
    }

    protected GotItListener listener = null;

    public TipsView(Context context) {
        this(context, null, 0);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        // Order matters: initViews must inflate the layout before initButtons and
        // setTitleAppearance look up views by id. It runs here inside the superclass constructor,
        // before any subclass constructor body.
        initViews(context);
        initButtons();
        setTitleAppearance();
    }

    public void setGotItListener(GotItListener listener) {
        this.listener = listener;
    }

    public void showGotItButton(boolean show) {
        View but = findViewById(R.id.gotItButton);
        // INVISIBLE rather than GONE keeps the button's space, so the card layout does not shift
        // when the button is hidden.
        but.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The default does nothing, so a subclass must inflate a layout that holds every id used by
     * initButtons and setTitleAppearance.
     */
    protected void initViews(Context context) { }

    protected void initButtons() {
        // A single listener serves all three buttons and chooses its action from the clicked
        // view's id.
        View.OnClickListener oclBtnOk = v -> {
            final int id = v.getId();
            switch (id) {
                case R.id.nbSharingButton:
                    openUrl(getResources().getString(R.string.nbsharing_url));
                    break;

                case R.id.usbButton:
                    openUrl(getResources().getString(R.string.usbupload_url));
                    break;

                case R.id.gotItButton:
                    // The listener is optional; with none set, "got it" does nothing.
                    if (listener != null) {
                        listener.onGotItClicked();
                    }
                    break;
            }
        };

        TipsButton nbSharingButton = findViewById(R.id.nbSharingButton);
        TipsButton usbButton = findViewById(R.id.usbButton);
        Button gotItButton = findViewById(R.id.gotItButton);

        nbSharingButton.setOnClickListener(oclBtnOk);

        usbButton.setOnClickListener(oclBtnOk);

        gotItButton.setOnClickListener(oclBtnOk);
    }

    private void setTitleAppearance() {
        TextView tv = findViewById(R.id.titleTextView);
        tv.setTypeface(TypefaceProvider.getHandwritingTypeface());
    }

    private void openUrl(String url) {
        // ACTION_VIEW with the parsed URL lets the system choose the app that opens the link, for
        // example a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
    }
}

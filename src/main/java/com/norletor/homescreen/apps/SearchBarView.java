/*
 * A styled SearchView that reaches the platform's internal search icon, close button, plate and
 * text field by their framework id names, then restyles them for focused and unfocused states.
 * Focus changes on the text field switch colours, background and icons, show or hide the soft
 * keyboard, and are forwarded to an optional listener. Typing switches the text between italic
 * when empty and normal when not. Search suggestions are tied to the hosting activity's searchable
 * info, and their drop-down is anchored to the search_bar view with a width taken from resources.
 */
package com.norletor.homescreen.apps;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norletor.homescreen.R;

public class SearchBarView extends SearchView {

    private static final String TAG = "SearchView";

    private Drawable crossDrawable;
    private ImageView closeButton;
    private ImageView searchButton;
    private AutoCompleteTextView searchText;
    private Typeface italicTypeface;
    private Typeface normalTypeface;

    /**
     * Tracks the typeface last set by changeTypeface; it starts true to match the italic face set
     * during init.
     */
    private boolean typeIsItalic = true;

    private View.OnFocusChangeListener focusListener = null;

    /**
     * Replaced at the end of init by the web_app_search_bar_width dimension; the drop-down
     * listener reads it at layout time.
     */
    int searchWidth = 411;

    public SearchBarView(Context context) {
        super(context);
        init();
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setTextFocusListener(View.OnFocusChangeListener listener) {
        focusListener = listener;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null if the chain ends
     * first.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Without an activity, init returns here and leaves every view and typeface field null; the
     * public methods that check searchText for null cover this case.
     */
    private void init() {
        Activity activity = getActivity();
        if(activity == null) {
            Log.e(TAG, "Activity is null for SearchBarView initialization.");
            return;
        }
        // getIdentifier resolves a framework id by its name and gives 0 when no such resource
        // exists.
        int searchIconId =
                getContext().getResources()
                        .getIdentifier("android:id/search_mag_icon", null, null);
        searchButton = (ImageView) findViewById(searchIconId);

        int close_button_id = getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        closeButton = (ImageView) findViewById(close_button_id);

        crossDrawable = ContextCompat.getDrawable(getContext(), R.drawable.cross);

        String notoFont = getResources().getString(R.string.font_notosans_semibold);
        italicTypeface = Typeface.create(notoFont,  Typeface.ITALIC);
        normalTypeface = Typeface.create(notoFont,  Typeface.NORMAL);

        int plateId = getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        final View plate = findViewById(plateId);

        // Clears the plate's own background so that the drawable set on this view in setStyles
        // shows through.
        plate.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        final Context plateContext = plate.getContext();
        int searchTextId = plateContext.getResources().getIdentifier("android:id/search_src_text", null, null);

        searchText = (AutoCompleteTextView) plate.findViewById(searchTextId);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        Bundle extras = searchText.getInputExtras(true);
        extras.putString("topOffset", "100");

        final SearchManager searchManager =
                (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            // Links suggestions to the searchable configuration of the hosting activity's
            // component; skipped if the search service is unavailable.
            setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        setIconifiedByDefault(false);
        initTypefaceAndSize();
        // Applying the focused style and then the unfocused one leaves the bar in its unfocused
        // look, with the focus listener set and text watchers added.
        setStyles(true);
        setDropDowWidth();
        setStyles(false);

        setInputType(getInputType() & 0x249);
        searchWidth = (int) getResources().getDimension(R.dimen.web_app_search_bar_width);
    }

    /**
     * Anchors the suggestion drop-down to R.id.search_bar, looked up inside this view, and
     * reapplies searchWidth on every layout change of that anchor; nothing is attached if the
     * anchor is not found.
     */
    private void setDropDowWidth () {
        searchText.setDropDownAnchor(R.id.search_bar);
        View v = findViewById(searchText.getDropDownAnchor());
        if (v != null) {
            v.addOnLayoutChangeListener(
                    (theView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                            searchText.setDropDownWidth(searchWidth)
            );
        }

    }
    /**
     * Threshold 1 shows suggestions after one typed character; with Integer.MAX_VALUE the required
     * length is never reached, so none appear.
     */
    public void setSuggestionsVisibility(boolean visible) {
        if (searchText != null) {
            if (visible) {
                searchText.setThreshold(1);
            } else {
                searchText.setThreshold(Integer.MAX_VALUE);
            }
        }
    }

    public void refreshText() {
        if (searchText != null) {
            Editable text = searchText.getText();
            if (text == null) return;
            // Replacing the whole text with itself runs the text watchers again without changing
            // the content, which reapplies the typeface rule.
            text.replace(0,text.length(), text);
        }
    }

    private void initTypefaceAndSize() {
        Resources resources = getResources();

        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.web_app_search_text_size));

        String notoFont = resources.getString(R.string.font_notosans_semibold);
        Typeface tf = Typeface.create(notoFont,  Typeface.ITALIC);

        searchText.setTypeface(tf, Typeface.ITALIC);
    }

    /**
     * Switches only when the state differs: isText true moves italic to normal, and false moves
     * normal back to italic.
     */
    private void changeTypeface(boolean isText) {
        if (isText) {
            if (typeIsItalic) {
                searchText.setTypeface(normalTypeface, Typeface.NORMAL);
                typeIsItalic = false;
            }
        } else {
            if (!typeIsItalic) {
                searchText.setTypeface(italicTypeface, Typeface.ITALIC);
                typeIsItalic = true;
            }
        }
    }

    /**
     * Sets the cross tint, text and hint colours, background, search icon and typeface for one
     * focus state. In the focused state the cross is tinted with MULTIPLY; in the unfocused state
     * its filter is cleared.
     */
    private void setStyles(boolean hasFocus) {
        final Drawable background;
        final Resources res = getResources();
        if (hasFocus) {
            @ColorInt int crossColor = ContextCompat.getColor(getContext(), R.color.web_app_search_search_icon_fill_focused);
            crossDrawable.setColorFilter(crossColor, PorterDuff.Mode.MULTIPLY);
            closeButton.setImageDrawable(crossDrawable);

            @ColorInt int textColor = res.getColor(R.color.web_app_search_text_color_focused);
            searchText.setTextColor(textColor);
            searchText.setHintTextColor(textColor);
            background = ResourcesCompat.getDrawable(res, R.drawable.searchbar_background_focused, null);
            searchButton.setImageResource(R.drawable.search_black);
            searchText.setTypeface(normalTypeface);
        } else {
            crossDrawable.clearColorFilter();
            closeButton.setImageDrawable(crossDrawable);
            @ColorInt int textColor = res.getColor(R.color.web_app_search_text_color_not_focused);
            searchText.setTextColor(textColor);
            searchText.setHintTextColor(textColor);

            background = ResourcesCompat.getDrawable(res, R.drawable.searchbar_background, null);
            searchButton.setImageResource(R.drawable.search_white);
            searchText.setTypeface(italicTypeface);
        }
        setBackground(background);
        // Installed again on each call, replacing the previous listener, so the handler always
        // restyles through setStyles before toggling the keyboard and forwarding to focusListener.
        searchText.setOnFocusChangeListener(
                (v, theHasFocus) -> {
                    setStyles(theHasFocus);
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if( inputMethodManager != null ){
                        if (theHasFocus) {
                            Log.d(TAG, "has focus, showing soft input");
                            inputMethodManager.showSoftInput(searchText, 0);
                        } else {
                            Log.d(TAG, "losing focus, hiding soft input");
                            inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
                        }
                    }
                    if( focusListener != null) {
                        focusListener.onFocusChange(v, theHasFocus);
                    }
                }
        );

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged( Editable editable ){
                // Empty text keeps the italic face; any character switches to normal.
                boolean isText = searchText.getText().length() > 0;
                changeTypeface(isText);
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ){

            }
        });
    }

    /**
     * Does not call the SearchView implementation. It clears focus only on the inner text field,
     * so when that field had focus its listener restyles the bar and hides the keyboard.
     */
    @Override
    public void clearFocus() {
        searchText.clearFocus();
    }
}

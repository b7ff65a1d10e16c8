/*
 * Wraps the platform SearchView, restyles its internal children and turns typing into a delayed
 * query callback. Both constructors run init. It finds the hosting activity for searchable info,
 * looks up the platform's icon, close button, plate and text field by resource name, and sets
 * fonts, colors and input options. It then installs a TextWatcher that hands the text to the
 * listener set through setOnQueryTextDelayListener once 750 ms pass with no further edit. Focus
 * changes on the text field re-run setStyles, which swaps the background and typeface. The
 * typeface is italic while the field is empty and normal once it has text, with typeIsItalic
 * tracking which face is set.
 */
package com.norletor.homescreen.files.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.Utils;

/**
 * Search bar View for files custom search results.
 */
public class FileSearchBarView extends SearchView {

    private static final String TAG = "FileSearchView";
    /**
     * Delay used by setFocus; the focus request is posted, so it runs on a later pass of the
     * view's message queue instead of inline.
     */
    private static final int SET_FOCUS_DELAY_MS = 10;

    private ImageView searchButton;
    private ImageView closeButton;
    private AutoCompleteTextView searchText;
    /**
     * Records which face the text field has, so changeTypeface calls setTypeface only when the
     * state actually flips.
     */
    private boolean typeIsItalic = true;
    int searchWidth = 411;

    private Drawable crossDrawable;

    private View.OnFocusChangeListener focusListener = null;

    private Typeface italicTypeface;
    private Typeface normalTypeface;

    /**
     * Receives the text once typing has paused; it stays null until FilesSearch registers it, and
     * the watcher skips the call while it is null.
     */
    FilesSearch.OnQueryTextWithDelayListener mOnQueryTextWithDelayListener;

    public FileSearchBarView(Context context) {
        super(context);
        init();
    }

    public FileSearchBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Null is ignored. The caret moves to the end, so a five-character query leaves it at index 5.
     * Setting text fires the watcher from init just as typing does.
     */
    public void setSearchQuery(String query) {
        if (query != null) {
            this.searchText.setText(query);
            this.searchText.setSelection(query.length());
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it meets an Activity, and
     * returns null once a context that is not a wrapper is reached.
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

    private void init() {
        // Activity
        Activity activity = getActivity();
        // Without an Activity, init stops here, and no child views, typefaces or listeners are set
        // up.
        if (activity == null) {
            Log.e(TAG, "Activity is null for SearchBarView initialization.");
            return;
        }

        // Resources
        this.searchButton =
                this.findViewById(
                        getContext()
                                .getResources()
                                .getIdentifier("android:id/search_mag_icon", null, null));
        // Children of the platform SearchView layout are found through getIdentifier with their
        // android: resource names, so the ids are resolved at run time.
        this.closeButton =
                this.findViewById(
                        getContext()
                                .getResources()
                                .getIdentifier("android:id/search_close_btn", null, null));
        // setStyles tints this drawable and installs it as the close icon, so it must be loaded
        // before setStyles runs.
        this.crossDrawable = ContextCompat.getDrawable(getContext(), R.drawable.cross);

        // Both faces come from the same family name and differ only in style: italic for the empty
        // field and normal for typed text.
        String type = getResources().getString(R.string.font_notosans_semibold);

        italicTypeface =  Typeface.create(type , Typeface.ITALIC);
        normalTypeface = Typeface.create(type , Typeface.NORMAL);

        View searchview =
                this.findViewById(
                        getContext()
                                .getResources()
                                .getIdentifier("android:id/search_plate", null, null));
        // A transparent plate lets the drawable that setStyles puts on this view show through.
        searchview.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The text field is looked up inside the plate. It must exist before initTypefaceAndSize,
        // setStyles and the watcher below, which all use it.
        this.searchText =
                searchview.findViewById(
                        searchview.getContext()
                                .getResources()
                                .getIdentifier("android:id/search_src_text", null, null));
        this.searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // getInputExtras(true) creates the bundle if none exists, so the put below always has
        // somewhere to write.
        Bundle bundle = this.searchText.getInputExtras(true);
        bundle.putString("topOffset", "100");

        // Searchable
        SearchManager searchManager =
                (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // Searchable config comes from the activity's component name. The step is skipped if no
        // search service is returned.
        if (searchManager != null) {
            SearchableInfo searchable = searchManager.getSearchableInfo(activity.getComponentName());
            this.setSearchableInfo(searchable);
        }

        this.setQueryHint(getResources().getString(R.string.files_library_search_hint));
        // Keeps the field expanded instead of collapsing it to an icon.
        this.setIconifiedByDefault(false);

        // Needs searchText and italicTypeface from the steps above.
        initTypefaceAndSize();

        // Starts in the focused look. This call also installs the focus listener that re-applies
        // the styles on every focus change.
        this.setStyles(true);

        // override search query suggestions
        this.searchText.setAdapter(null);

        // Consume the IME Go action.
        this.searchText.setOnEditorActionListener(
                (textView, actionId, event) -> actionId == EditorInfo.IME_ACTION_GO);

        // set no suggestion bar
        int inputType = this.getInputType();
        // Keeps only the bits of the current input type that are set in this fixed mask, then
        // writes the result back.
        inputType = inputType & 0x249;
        this.setInputType(inputType);

        searchWidth = (int)
                getResources().getDimension(R.dimen.web_app_search_bar_width);

        // Each edit cancels the pending post and schedules a new one 750 ms later. So typing a, b
        // and c within 750 ms delivers only abc. The listener field is read when the post runs,
        // not when it is scheduled.
        searchText.addTextChangedListener(new TextWatcher() {
            // Each watcher has its own main-thread handler, so removeCallbacksAndMessages(null)
            // drops only this watcher's pending query.
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {

                boolean currentTextNotEmpty = !TextUtils.isEmpty(searchText.getText());
                changeTypeface(currentTextNotEmpty);

                // Runs while the field has focus, or whenever the text is empty even without
                // focus. So clearing the text, as FilesSearch.end does, still delivers an empty
                // query, but non-empty text set on an unfocused field does not.
                if  (searchText.isFocused() || !currentTextNotEmpty) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> {
                        if (mOnQueryTextWithDelayListener != null) {
                            mOnQueryTextWithDelayListener.onQueryTextChange(editable.toString());
                        }
                    }, 750);
                }
            }
        });
    }

    /**
     * Sets the text size in pixels from a dimension and starts in italic, which matches the empty
     * field.
     */
    private void initTypefaceAndSize() {
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.web_app_search_text_size));
        searchText.setTypeface(italicTypeface, Typeface.ITALIC);
        typeIsItalic = true;
    }

    /**
     * Example: the first typed character switches the face to normal, and a second character
     * leaves the face untouched because typeIsItalic is already false.
     */
    private void changeTypeface(boolean currentTextNotEmpty) {
        if (currentTextNotEmpty) {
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
     * The close icon tint, the text and hint colors and the search icon are the same in both
     * states; only the background and typeface depend on hasFocus. Each call sets the focus
     * listener again, replacing the previous one.
     */
    private void setStyles(boolean hasFocus) {
        int fillColor;
        Drawable searchbar_background;

        // Set Clear Button icon color
        fillColor = ContextCompat.getColor(getContext(),
                R.color.web_app_search_search_icon_fill_focused);
        // MULTIPLY blends the color with the drawable's pixels. The same drawable object is
        // filtered and reused on every call.
        this.crossDrawable.setColorFilter(fillColor, PorterDuff.Mode.MULTIPLY);
        this.closeButton.setImageDrawable(crossDrawable);

        fillColor = getResources().getColor(R.color.web_app_search_text_color_focused);
        searchText.setTextColor(fillColor);
        searchText.setHintTextColor(fillColor);

        searchButton.setImageResource(R.drawable.search_black);
        // Background drawable
        if (hasFocus) {
            // When focused, the typeface follows whether the field has text.
            searchbar_background = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.searchbar_background_focused, null);
            boolean currentTextNotEmpty = searchText.getText().length() > 0;
            changeTypeface(currentTextNotEmpty);
        } else {
            // When unfocused, the field is set to italic whatever its text.
            searchbar_background = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.file_searchbar_background, null);

            searchText.setTypeface(italicTypeface);
        }
        setBackground(searchbar_background);

        searchText.setOnFocusChangeListener(
                (view, b) -> {
                    // Gaining focus passes the text field to Utils.hideShowKeyboard, and losing it
                    // passes this bar, together with the flag b.
                    View hideShowView = b ? searchText : this;
                    Utils.hideShowKeyboard(b, hideShowView);
                    FileSearchBarView.this.setStyles(b);
                    // The outside listener is told last, after the styles are applied.
                    if (focusListener != null) {
                        focusListener.onFocusChange(view, b);
                    }
                });
    }

    @Override
    public void clearFocus() {
        // Clears focus on the inner text field and does not call the SearchView's own clearFocus.
        this.searchText.clearFocus();
    }

    public void setFocus() {
        this.postDelayed(() -> searchText.requestFocus(), SET_FOCUS_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the listeners that reference this view when it leaves the window; the TextWatcher
        // stays attached.
        searchText.setOnFocusChangeListener(null);
        searchText.setOnEditorActionListener(null);
        super.onDetachedFromWindow();
    }


    /**
     * FilesSearch.init calls this, and a later call replaces the earlier listener.
     */
    public void setOnQueryTextDelayListener(FilesSearch.OnQueryTextWithDelayListener mOnQueryTextDelayListener) {
        mOnQueryTextWithDelayListener = mOnQueryTextDelayListener;
    }
}

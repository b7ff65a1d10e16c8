/*
 * Shows a dialog body with one text field, an optional length limit and an optional character
 * filter, all taken from the parcelled parameters, and reports each edit to the host callback.
 * onViewCreated reads the parameters, installs the input filters and a TextWatcher, seeds any
 * predefined text and then opens the soft keyboard. Each text change runs updateUI, which
 * refreshes the "count/max" counter, switches between normal and warning styling, enables or
 * disables the dialog buttons and stores the current text as the positive-button result.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.commondialogs.filters.KeyFilter;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.InputTextDialogParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows common dialog with input text field.
 */
public class InputTextDialogFragment extends BaseDialogFragment {
    public static final String TAG = "InputTextDialogFragment";

    /**
     * Assigned in onViewCreated; updateUI reads them, so it must not run before they are set.
     */
    private EditText mEditText;
    private TextView mWarningMessage;
    private TextView mMaxCharNumberTextView;
    /**
     * Suffix appended to the live character count, for example "/20" for a limit of 20, so the
     * counter reads "7/20"; with no limit it is "/-1", but the counter view is then gone.
     */
    private String maxCharNumberTextEnding;

    /**
     * A public no-argument constructor that should not be removed.
     */
    public InputTextDialogFragment() {
    }

    /**
     * Called to initialize a new instance of {@link InputTextDialogFragment}.
     *
     * @param parameters
     *            Object that should extend a {@link AlertDialogParameters}, holds parameters.
     * @return New instance of {@link InputTextDialogFragment}.
     */
    public static InputTextDialogFragment newInstance(final AlertDialogParameters parameters) {
        final InputTextDialogFragment fragment = new InputTextDialogFragment();
        // onViewCreated expects these parameters in the arguments under the key "parameters".
        BaseDialogFragment.saveDialogParametersToArguments(parameters, fragment);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen_dialogs_input_text_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditText = view.findViewById(R.id.commondialogs_edit_text);
        mWarningMessage = view.findViewById(R.id.commondialogs_warning_message);
        mMaxCharNumberTextView = view.findViewById(R.id.commondialogs_max_char_number);

        // Without parameters nothing can be configured, so the fragment stops with an exception
        // instead of showing an unconfigured field.
        final InputTextDialogParameters parameters = getArguments().getParcelable("parameters");
        if (parameters == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        final int maxCharNumber = parameters.getMaxCharNumber();
        maxCharNumberTextEnding = "/" + maxCharNumber;

        final List<InputFilter> filters = new ArrayList<>();

        // -1 means no limit on the number of characters
        if (maxCharNumber != -1) {
            // updateUI checks this visibility to decide whether to write the counter text.
            mMaxCharNumberTextView.setVisibility(View.VISIBLE);
            filters.add(new InputFilter.LengthFilter(maxCharNumber));
        } else {
            mMaxCharNumberTextView.setVisibility(View.GONE);
        }

        final CharSequence letterToRemove = parameters.getCharsToRemove();
        if (!TextUtils.isEmpty(letterToRemove)) {
            filters.add(new KeyFilter(letterToRemove.toString()));
        }

        // Filters are set only when at least one was built, so with neither a limit nor characters
        // to remove the field keeps the filters it already has.
        if (filters.size() > 0) {
            mEditText.setFilters(filters.toArray(new InputFilter[filters.size()]));
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Runs after every change, including the programmatic setText below, so the
                // buttons and the stored result follow the field content.
                updateUI(String.valueOf(s));
            }
        });

        final CharSequence hint = parameters.getInputTextHint();
        if (!TextUtils.isEmpty(hint)) {
            mEditText.setHint(hint);
        }

        final CharSequence predefinedText = parameters.getPredefinedText();
        if (!TextUtils.isEmpty(predefinedText)) {
            mEditText.setText(predefinedText);
            final int charNumber = predefinedText.length();
            // Puts the cursor after the seeded text so typing continues at its end.
            mEditText.setSelection(charNumber);
            updateUI(String.valueOf(mEditText.getText()));
        } else {
            // With no predefined text the field starts empty, so this call disables the buttons
            // and shows the warning from the start.
            updateUI(String.valueOf(mEditText.getText()));
        }

        showKeyboard();
    }

    @Override
    public void onPause() {
        hideKeyboard(mEditText);

        super.onPause();
    }

    private void showKeyboard() {
        // The keyboard is requested only when the field actually gains focus; otherwise nothing is
        // shown or logged.
        if (mEditText.requestFocus()) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                Log.e(TAG, "Cannot show keyboard for edit text. InputMethodManager is null");
            }
        }
    }

    /**
     * Refreshes the dialog from the given text and hands that text to the callback.
     */
    private void updateUI(final String text) {
        final int charNumber = text.length();
        if (charNumber < 0) {
            return;
        }

        final Resources res = getResources();

        final String maxBoundsText = charNumber + maxCharNumberTextEnding;
        if (mMaxCharNumberTextView.getVisibility() == View.VISIBLE) {
            mMaxCharNumberTextView.setText(maxBoundsText);
        }

        // Empty input counts as invalid: buttons are disabled, the counter takes the warning
        // colour, the field gets the warning background and the warning message appears.
        if (charNumber == 0) {
            getCallback(this, Callback.class).setButtonsEnabled(false);
            mMaxCharNumberTextView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.commondialogs_input_text_warning_message_color));
            mEditText.setBackground(res.getDrawable(R.drawable.commondialogs_edittext_warning_background));
            mWarningMessage.setVisibility(View.VISIBLE);
        } else {
            getCallback(this, Callback.class).setButtonsEnabled(true);
            mMaxCharNumberTextView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.dialog_text_color));
            mEditText.setBackground(res.getDrawable(R.drawable.commondialogs_edittext_background));
            // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift
            // when it toggles.
            mWarningMessage.setVisibility(View.INVISIBLE);
        }

        // Stored on every call, even for empty text, so the result always matches what the field
        // shows.
        getCallback(this, Callback.class).setSingleDialogResult(DialogInterface.BUTTON_POSITIVE, text);
    }
}

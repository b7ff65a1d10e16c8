/*
 * Two-field dialog body for a name and an http or https URL, built from AppEditDialogParameters
 * stored in the fragment arguments. onViewCreated fills the fields, titles and error texts, seeds
 * both validity flags and only then attaches the text watchers, so prefilling runs no checks. Each
 * edit revalidates its own field through updateUI, shows or hides that field's error and disables
 * the positive button when the field is invalid. Only while both flags hold is the button enabled
 * and both texts passed on as results 0 and 1. Every callback call goes through getCallback, so a
 * target fragment, an ancestor fragment or the activity must implement Callback.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.AppEditDialogParameters;

public class AppEditFragment extends BaseDialogFragment {

    /**
     * Tells updateUI which field's rule to apply.
     */
    private final int NAME_FIELD = 1, URL_FIELD = 2;
    private static final String urlRegex = "^http(s?)://[a-zA-Z0-9_/&?=\\-.~+=&;%$#_]+";
    /**
     * 1 is shown for a blank name, 2 for a bad URL, and 3 and 4 are duplicate errors shown at
     * start when they are not null.
     */
    private CharSequence errorMessage1, errorMessage2, errorMessage3, errorMessage4;
    private String mText1, mPredefText1, mText2, mPredefText2;
    private EditText mEditText1, mEditText2;
    private TextView mErrorTextView1, mErrorTextView2;
    /**
     * Both are set from the initial texts, a name that is not blank and a URL that is not empty,
     * so that a valid edit to either field can enable the button only when the other is filled in
     * too; the duplicate errors set them false.
     */
    private boolean isNameValid = true, isUrlValid = true;

    public AppEditFragment() {
    }

    /**
     * The parameters must be AppEditDialogParameters, because onViewCreated casts them to that
     * type.
     */
    public static AppEditFragment newInstance(AlertDialogParameters parameters) {
        AppEditFragment fragment = new AppEditFragment();
        saveDialogParametersToArguments(parameters, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen_dialogs_double_input_text_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppEditDialogParameters parameters =
                (AppEditDialogParameters) getArguments().getParcelable(PARAMETERS_KEY);

        // Fails fast when the fragment was created without newInstance or its arguments were lost.
        if (parameters == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        mEditText1 = (EditText) view.findViewById(R.id.editText1);
        mEditText2 = (EditText) view.findViewById(R.id.editText2);
        TextView titleView1 = (TextView) view.findViewById(R.id.textView1);
        TextView titleView2 = (TextView) view.findViewById(R.id.textView2);
        mErrorTextView1 = (TextView) view.findViewById(R.id.errorMessage1);
        mErrorTextView2 = (TextView) view.findViewById(R.id.errorMessage2);

        CharSequence inputText1 = parameters.getInputText1();
        CharSequence inputText2 = parameters.getInputText2();
        CharSequence inputTextTitle1 = parameters.getInputTextTitle1();
        CharSequence inputTextTitle2 = parameters.getInputTextTitle2();

        errorMessage1 = parameters.getErrorMessage1();
        errorMessage2 = parameters.getErrorMessage2();
        errorMessage3 = parameters.getErrorMessage3();
        errorMessage4 = parameters.getErrorMessage4();

        // getPredefinedText must not return null, since toString is called on it.
        mPredefText1 = parameters.getPredefinedText().toString();
        mPredefText2 = parameters.getPredefinedText().toString();

        // An empty input text leaves the field as the layout made it and mText1 null.
        if (!TextUtils.isEmpty(inputText1)) {
            mEditText1.setText(inputText1);
            mText1 = inputText1.toString();
        }

        if (!TextUtils.isEmpty(inputText2)) {
            mEditText2.setText(inputText2);
            mText2 = inputText2.toString();
        }

        isNameValid = TextUtils.getTrimmedLength(mEditText1.getText()) > 0;
        isUrlValid = !TextUtils.isEmpty(mEditText2.getText());

        if (!TextUtils.isEmpty(inputTextTitle1)) {
            titleView1.setText(inputTextTitle1);
        }

        if (!TextUtils.isEmpty(inputTextTitle2)) {
            titleView2.setText(inputTextTitle2);
        }

        // The watchers are attached after setText, so filling the fields does not trigger updateUI
        // or any callback.
        mEditText1.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                updateUI(String.valueOf(s), NAME_FIELD);
            }
        });

        mEditText2.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                updateUI(String.valueOf(s), URL_FIELD);
            }
        });

        // Runs last so a duplicate error overrides the seeded flags and disables the positive
        // button from the start.
        if (errorMessage3 != null) showDuplicateErrorMessage();
        if (errorMessage4 != null) showDuplicateUrlErrorMessage();
    }

    /**
     * The flag stays false until the user edits the name into a non-blank value.
     */
    private void showDuplicateErrorMessage() {
        isNameValid = false;
        mErrorTextView1.setVisibility(View.VISIBLE);
        mErrorTextView1.setText(errorMessage3);
        AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).setPositiveEnabled(false);
    }

    private void showDuplicateUrlErrorMessage() {
        isUrlValid = false;
        mErrorTextView2.setVisibility(View.VISIBLE);
        mErrorTextView2.setText(errorMessage4);
        AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).setPositiveEnabled(false);
    }

    /**
     * Example: the name "Mail" with the URL "mail" fails the regex, so isUrlValid turns false,
     * errorMessage2 shows, the button is disabled and the result block is skipped; results added
     * by earlier valid edits are not removed.
     */
    private void updateUI(String text, int field) {

        if (field == NAME_FIELD) {
            // Whitespace-only text such as "   " has a trimmed length of 0 and counts as blank.
            if (text == null || TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0) {
                isNameValid = false;
                mErrorTextView1.setVisibility(View.VISIBLE);
                mErrorTextView1.setText(errorMessage1);
                AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).setPositiveEnabled(false);
            } else {
                mErrorTextView1.setVisibility(View.GONE);
                isNameValid = true;
            }
        }

        if (field == URL_FIELD) {
            // The URL is not trimmed, so a leading or trailing space makes it fail.
            if (text == null || TextUtils.isEmpty(text) ||
                    !text.matches(urlRegex)) {
                isUrlValid = false;
                mErrorTextView2.setVisibility(View.VISIBLE);
                mErrorTextView2.setText(errorMessage2);
                AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).setPositiveEnabled(false);
            } else {
                mErrorTextView2.setVisibility(View.GONE);
                isUrlValid = true;
            }
        }

        // A false flag left by the other field, including one set by a duplicate error, keeps the
        // button disabled: with a URL duplicate shown at start, editing only the name does not
        // enable it.
        if (isNameValid && isUrlValid) {
            AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).setPositiveEnabled(true);

            // The results are read from the live fields, keyed 0 for the name and 1 for the URL.
            AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).addMultiDialogResult(0, mEditText1.getText().toString());
            AppEditFragment.this.getCallback(this, BaseDialogFragment.Callback.class).addMultiDialogResult(1, mEditText2.getText().toString());
        }

    }

    @Override
    public void onPause() {
        // Hides the keyboard for both fields before the fragment pauses.
        super.hideKeyboard(mEditText1);
        super.hideKeyboard(mEditText2);
        super.onPause();
    }
}

/*
 * Shows two labelled text fields, each with an optional preset value and an optional error line,
 * inside DialogContainerFragment. Each edit to either field sends both current values to the host
 * through addMultiDialogResult under keys 0 and 1, so a button click receives the pair. The
 * keyboard is hidden for both fields when the fragment pauses.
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
import com.norletor.homescreen.ui.commondialogs.parameters.DoubleInputTextDialogParameters;

public class DoubleInputTextDialogFragment extends BaseDialogFragment {

    private EditText mEditText1;
    private EditText mEditText2;
    private TextView mErrorTextView1;
    private TextView mErrorTextView2;

    /**
     * Latest values of the two fields; each is null until a preset or an edit fills it, so typing
     * "a" in the first field with no preset in the second sends (0, "a") and (1, null).
     */
    private String mText1;
    private String mText2;

    public static DoubleInputTextDialogFragment newInstance(AlertDialogParameters parameters) {
        DoubleInputTextDialogFragment instance = new DoubleInputTextDialogFragment();
        BaseDialogFragment.saveDialogParametersToArguments(parameters, instance);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen_dialogs_double_input_text_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Extract parameters
        DoubleInputTextDialogParameters parameters = getArguments().getParcelable("parameters");
        if (parameters == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        mEditText1 = view.findViewById(R.id.editText1);
        mEditText2 = view.findViewById(R.id.editText2);
        TextView textView1 = view.findViewById(R.id.textView1);
        TextView textView2 = view.findViewById(R.id.textView2);
        mErrorTextView1 = view.findViewById(R.id.errorMessage1);
        mErrorTextView2 = view.findViewById(R.id.errorMessage2);

        //Default texts, titles and error messages for input fields
        CharSequence defaultText1 = parameters.getInputText1();
        CharSequence defaultText2 = parameters.getInputText2();
        CharSequence defaultTitle1 = parameters.getInputTextTitle1();
        CharSequence defaultTitle2 = parameters.getInputTextTitle2();
        CharSequence defaultErrorMessage1 = parameters.getErrorMessage1();
        CharSequence defaultErrorMessage2 = parameters.getErrorMessage2();

        // Presets are set before the text watchers are added, so they are not reported; a click
        // before any edit hands the host an empty result set.
        if (!TextUtils.isEmpty(defaultText1)) {
            mEditText1.setText(defaultText1);
            mText1 = defaultText1.toString();
        }
        if (!TextUtils.isEmpty(defaultText2)) {
            mEditText2.setText(defaultText2);
            mText2 = defaultText2.toString();
        }

        if (!TextUtils.isEmpty(defaultTitle1)) {
            textView1.setText(defaultTitle1);
        }
        if (!TextUtils.isEmpty(defaultTitle2)) {
            textView2.setText(defaultTitle2);
        }
        // Error lines are shown only when a message is given; otherwise they keep the layout's
        // visibility.
        if (!TextUtils.isEmpty(defaultErrorMessage1)) {
            mErrorTextView1.setVisibility(View.VISIBLE);
            mErrorTextView1.setText(defaultErrorMessage1);

        }
        if (!TextUtils.isEmpty(defaultErrorMessage2)) {
            mErrorTextView2.setVisibility(View.VISIBLE);
            mErrorTextView2.setText(defaultErrorMessage2);
        }

        mEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both values are resent on every change so the host always holds the current
                // pair; the existing keys are overwritten.
                mText1 = String.valueOf(editable);
                getCallback(DoubleInputTextDialogFragment.this, Callback.class).addMultiDialogResult(0, mText1);
                getCallback(DoubleInputTextDialogFragment.this, Callback.class).addMultiDialogResult(1, mText2);
            }
        });

        mEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same pairing as the first field, reporting the first field's last known value
                // alongside the new second value.
                mText2 = String.valueOf(editable);
                getCallback(DoubleInputTextDialogFragment.this, Callback.class).addMultiDialogResult(0, mText1);
                getCallback(DoubleInputTextDialogFragment.this, Callback.class).addMultiDialogResult(1, mText2);
            }
        });
    }

    @Override
    public void onPause() {
        // Both fields are passed because either may hold focus when the fragment pauses.
        super.hideKeyboard(mEditText1);
        super.hideKeyboard(mEditText2);

        super.onPause();
    }
}

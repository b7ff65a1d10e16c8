/*
 * Base fragment for dialog bodies that stores dialog parameters in its argument bundle, finds the
 * host implementing a callback interface, and hides the soft keyboard. Subclasses create
 * themselves through saveDialogParametersToArguments and later read the parameters back under
 * PARAMETERS_KEY.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;

public class BaseDialogFragment extends Fragment {

    public static final String TAG = "BaseDialogFragment";
    public static final String PARAMETERS_KEY = "parameters";

    /*package*/
    interface Callback {
        void setButtonsEnabled(boolean isEnabled);

        /**
         * Sets positive button enabled state
         *
         * @param isEnabled
         */
        void setPositiveEnabled(boolean isEnabled);

        void setSingleDialogResult(int inputId, String text);

        void addMultiDialogResult(int inputId, String text);
    }

    /*package*/
    static void saveDialogParametersToArguments(AlertDialogParameters parameters, BaseDialogFragment fragment) {
        // A new bundle replaces any earlier arguments, so call this when creating the fragment,
        // before it is added.
        Bundle arguments = new Bundle();
        arguments.putParcelable(PARAMETERS_KEY, parameters);
        fragment.setArguments(arguments);
    }

    static <T> T getCallback(Fragment fragment, Class<T> callbackClass) {
        // The lookup order is target fragment first, then the nearest ancestor that matches, then
        // the activity.
        Fragment targetFragment = fragment.getTargetFragment();
        if (callbackClass.isInstance(targetFragment)) {
            return callbackClass.cast(targetFragment);
        }
        Fragment parentFragment = fragment.getParentFragment();
        while (parentFragment != null) {
            if (callbackClass.isInstance(parentFragment)) {
                return callbackClass.cast(parentFragment);
            }
            parentFragment = parentFragment.getParentFragment();
        }
        // Class.cast returns null for a null activity and throws ClassCastException when the
        // activity does not implement the type.
        return callbackClass.cast(fragment.getActivity());
    }

    /**
     * Needs an attached fragment, because getActivity is dereferenced.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A null view falls back to the fragment's own root view.
            if (view == null) {
                view = getView();
            }

            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}

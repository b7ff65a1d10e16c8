package com.norletor.homescreen.ui.commondialogs.callbacks;

import android.util.SparseArray;

/**
 * Every method is empty, so subclasses override only the notifications they need.
 */
public class DialogCallback {

    /**
     * Called on button click
     *
     * @param clickedButtonId for button clicked
     * @param results         Results map contains dialog's text input results or other types, if any.
     */
    public void onButtonClicked(int clickedButtonId, SparseArray<String> results) {
    }

    /**
     * Called on dialog dismiss
     */
    public void onDialogDismissed() {
    }

}

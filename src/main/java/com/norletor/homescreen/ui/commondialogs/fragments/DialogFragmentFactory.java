/*
 * Maps a DialogType to a fresh child fragment built from the same parameters, for
 * DialogContainerFragment to embed; one new instance is made per call.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.DialogType;

public class DialogFragmentFactory {

    /**
     * Method to obtain dialog fragment by specified dialog type
     * @param dialogType Dialog type
     * @param parameters Dialog fragment arguments
     */
    public static BaseDialogFragment getDialogFragment(DialogType dialogType,
                                                       AlertDialogParameters parameters) {

        // Stays null for ALERT_DIALOG and any type not listed; DialogContainerFragment skips alert
        // dialogs and throws on any other null.
        BaseDialogFragment fragment = null;

        // Switching on a null dialogType throws NullPointerException, which is why the container
        // checks for null before calling.
        switch (dialogType) {
            case PROGRESS_DIALOG:
                fragment = ProgressDialogFragment.newInstance(parameters);
                break;
            case INPUT_TEXT_DIALOG:
                fragment = InputTextDialogFragment.newInstance(parameters);
                break;
            case DOUBLE_INPUT_TEXT_DIALOG:
                fragment = DoubleInputTextDialogFragment.newInstance(parameters);
                break;
            case APP_EDIT_DIALOG_PARAMETERS:
                fragment = AppEditFragment.newInstance(parameters);
                break;
            case OPTION_DIALOG:
                fragment = OptionDialogFragment.newInstance(parameters);
                break;
            case TEXT_AND_QRCODE_DIALOG:
                fragment = TextAndQRCodeDialogFragment.newInstance(parameters);
                break;
            case ALERT_DIALOG:
            default:
                break;
        }

        return fragment;
    }
}

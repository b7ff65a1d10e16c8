/*
 * Contract for showing and dismissing dialogs and toasts, letting callers depend on it instead of
 * on DialogService.
 */
package com.norletor.homescreen.dialog;

import android.app.Activity;

import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;

public interface IDialogService {

    void showDialog(AlertDialogParameters parameters, DialogCallback dialogCallback);

    /**
     * The dialog closes itself after the given milliseconds unless it is dismissed earlier.
     */
    void showDialog(AlertDialogParameters parameters, DialogCallback dialogCallback, long dismissDialogAfterMs);

    void showInteractiveToast(InteractiveToastParameters parameters, DialogCallback dialogCallback);

    void showRoundedTextToast(Activity activity, String text);

    void dismiss();

    boolean isDismissible();

    boolean isDialogShowing();
}

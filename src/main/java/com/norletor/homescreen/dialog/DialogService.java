/*
 * Single entry point that coordinates two display surfaces: modal dialogs owned by DialogManager
 * and toasts drawn on the DialogBackground overlay. Before showing a toast it calls dismiss(),
 * which hides the overlay, closes any dialog and cancels a pending dialog timer, so the new toast
 * replaces whatever was up. Timed dialogs use a Runnable posted to a main-looper Handler, and that
 * Runnable calls the same dismiss().
 */
package com.norletor.homescreen.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norletor.homescreen.smartboard.KappIQBoardUtils;
import com.norletor.homescreen.ui.commondialogs.DialogManager;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commontoasts.texttoast.RoundedTextToast;

import java.util.Objects;

public class DialogService implements IDialogService {
    private DialogManager mDialogManager;
    private DialogBackground mDialogBackgroundView;


    private Handler handler = null;
    private Runnable dismissDialogTask = null;

    public DialogService(final DialogManager dialogManager, final DialogBackground dialogBackgroundView) {
        // Both collaborators are required, so a null fails here rather than at first use.
        Objects.requireNonNull(dialogManager);
        Objects.requireNonNull(dialogBackgroundView);

        this.mDialogManager = dialogManager;
        this.mDialogBackgroundView = dialogBackgroundView;
    }

    // IDialogService implementation

    @Override
    public void showDialog(final AlertDialogParameters parameters, final DialogCallback callback) {
        if(mDialogManager.isDialogShowing()) {
            mDialogBackgroundView.dismiss(); //dismiss the toast which was added on top of the dialog
        }
        mDialogManager.showDialog(parameters, callback);
    }

    @Override
    public void showDialog(final AlertDialogParameters parameters, final DialogCallback callback,
                           final long durationInMilliSecs) {
        // The dialog is shown first and then the timer starts; when it fires, dismiss() closes the
        // dialog and the overlay together.
        showDialog(parameters, callback);
        startDialogTimer(durationInMilliSecs);
    }

    private void startDialogTimer(final long durationInMilliseconds) {
        // Cancels an earlier timed dismissal so only the newest timer can fire. For example, a
        // 5000 ms dialog followed by a 2000 ms one closes 2000 ms after the second call, not at
        // the old deadline.
        cancelDismissDialogTask();
        dismissDialogTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        // Creates a new Handler on the main looper each time, so the Runnable runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(dismissDialogTask, durationInMilliseconds);
    }

    @Override
    public void showInteractiveToast(final InteractiveToastParameters parameters, final DialogCallback dialogCallback) {
        // Clears any dialog, toast and timer first, so the new toast replaces them.
        dismiss();
        mDialogBackgroundView.show(parameters, dialogCallback);
    }

    @Override
    public void showRoundedTextToast(final Activity activity, final String text) {
        dismiss();
        RoundedTextToast toast = RoundedTextToast.show(activity, text, KappIQBoardUtils.isInGlassTouchPanel(activity));

        // The overlay uses the toast's duration as its auto-dismiss delay and lets taps dismiss
        // it.
        mDialogBackgroundView.show(toast);
    }

    @Override
    public void dismiss() {
        mDialogBackgroundView.dismiss();
        mDialogManager.dismissDialog();
        // The timer is cancelled last, even when this call came from the timer itself, leaving
        // handler and task null for the next startDialogTimer.
        cancelDismissDialogTask();
    }

    private void cancelDismissDialogTask() {
        // Does nothing unless a timer was started, so calling it repeatedly is harmless.
        if (handler != null && dismissDialogTask != null) {
            handler.removeCallbacks(dismissDialogTask);
            handler = null;
            dismissDialogTask = null;
        }
    }

    @Override
    public boolean isDismissible() {
        if (mDialogBackgroundView.getVisibility() == View.VISIBLE) {
            // a toast is shown on the background view
            return true;
        } else if (mDialogManager.isDialogShowing()) {
            return mDialogManager.isDialogCancelable();
        } else {
            // no toast nor dialog is shown: no reason to dismiss
            return false;
        }
    }

    @Override
    public boolean isDialogShowing() {
        return mDialogManager.isDialogShowing();
    }
}

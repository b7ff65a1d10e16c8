/*
 * Shows a timed undo toast through IDialogService and then reports one outcome to UndoViewEvents.
 * If the toast is dismissed without a button press, executeAction runs; a press on the undo button
 * leads to undoAction. handleBackPress runs executeAction at once and marks the back press, so the
 * dismiss callback does not report again.
 */
package com.norletor.homescreen.files.undo;

import android.util.SparseArray;

import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.dialog.InteractiveToastParameters;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;

public class UndoView {

    private IDialogService mDialogService;
    private UndoView.UndoViewEvents mUndoCallBack;
    private boolean mIsBackPressed;
    private boolean mIsShown;

    public UndoView(IDialogService dialogService, UndoView.UndoViewEvents undoCallBack) {
        mDialogService = dialogService;
        mUndoCallBack = undoCallBack;
        mIsShown = false;
        mIsBackPressed = false;
    }

    public void show(String messageText, String undoLabel) {
        // The toast closes on its own after 5000 ms, can be cancelled, and has one positive button
        // labelled undoLabel.
        InteractiveToastParameters toastParams = (InteractiveToastParameters) ((InteractiveToastParameters) new InteractiveToastParameters()
            .setCancelable(true)
            .setMessage(messageText)
            .setDismissAfterMs(5000L)
            .withInfoStrip(true)
            .withButtons(true)
            .withPositiveButton(true))
            .setPositiveButtonText(undoLabel);

        // The back-press flag is reset for each new toast, so a back press on an earlier toast
        // does not silence this one.
        mIsBackPressed = false;
        mDialogService.showInteractiveToast(toastParams, new DialogCallback() {
            // Each toast gets its own callback, so this flag belongs to one showing only.
            private boolean mUndo = false;
            @Override
            public void onButtonClicked(int dialogButton, SparseArray<String> params) {
                // Any button counts as undo, and the only button enabled is the positive one.
                mUndo = true;
            }
            @Override
            public void onDialogDismissed() {
                // After a back press, handleBackPress has already called executeAction, so nothing
                // more is reported here, which keeps the action from running twice.
                if (!mIsBackPressed) {
                    if (!mUndo) {
                        mUndoCallBack.executeAction();
                    } else {
                        mUndoCallBack.undoAction();
                    }
                }
                mIsShown = false;
            }
        });

        mIsShown = true;
    }

    public void handleBackPress() {
        mUndoCallBack.executeAction();
        // The flag is set before dismiss, so that when onDialogDismissed runs it skips the action
        // that was just executed.
        mIsBackPressed = true;
        mDialogService.dismiss();
    }

    public boolean isShown() {
        return mIsShown;
    }

    public interface UndoViewEvents {

        void executeAction();

        void undoAction();
    }

}

/*
 * Shows a USB-inserted overlay (UsbView) through WindowManager with Ignore and Switch buttons, and
 * removes it after a timeout. show() builds the localized strings, installs a new callback, and
 * adds the view or updates its layout, then schedules a delayed removal on mHandler. Any button or
 * view click cancels pending removals and removes the overlay; Switch also opens MainActivity to
 * the USB files and sets the freeze frame state to false. hide() is the path the storage service
 * uses on unmount.
 */
package com.norletor.homescreen.services.internal.removablestorage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import com.norletor.commonframework.SMARTIOControlManager;
import com.norletor.homescreen.MainActivity;
import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.commonviews.UsbView;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class StoragePromptView {
    private UsbView mStoragePrompt;
    private Context mContext;
    private WindowManager mWindowManager;
    private SMARTIOControlManager mSmartIOControlManager;

    /**
     * A Handler built without arguments binds to the Looper of the thread that constructs this
     * object, so delayed removals run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * postDelayed takes milliseconds, so the prompt stays up for 10 seconds.
     */
    private static final int USB_VIEW_TIMER = 10000;

    public StoragePromptView(Context context) {
        mContext = context;
        mStoragePrompt = new UsbView(mContext);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mSmartIOControlManager = new SMARTIOControlManager(context);
    }

    public void show(String usbName) {
        //Display the prompt
        if (usbName.isEmpty()) {
            usbName = mContext.getResources().getString(R.string.unnamed_usb_device);
        }
        String prompt = mContext.getResources().getString(R.string.usb_inserted_message, usbName);
        String ignore = mContext.getResources().getString(R.string.ignore_button_label);
        String switchusb = mContext.getResources().getString(R.string.switchusb);

        // Each show() installs a fresh callback, replacing the one from any earlier prompt.
        UsbView.UsbViewCallback callback = new UsbView.UsbViewCallback() {
            @Override
            public void onViewClicked() {
                hideStoragePromptView();
            }

            @Override
            public void onIgnoreButtonClicked() {
                hideStoragePromptView();
            }

            @Override
            public void onSwitchButtonClicked() {
                hideStoragePromptView();
                /*
                 * starting to main activity showing USB files
                 */
                startMainActivityShowingUsbFiles();
                // This runs after the activity launch has been attempted; failures in either step
                // are only logged.
                setFreezeFrameState(false);
            }
        };

        mStoragePrompt.setMessage(prompt, ignore, switchusb);
        mStoragePrompt.setCallback(callback);

        showStoragePromptView();
    }

    /**
     * Unlike hideStoragePromptView, this does not cancel the pending timed removal, which is
     * harmless because that task checks isShown first.
     */
    public void hide() {
        if (mStoragePrompt.isShown()) {
            mWindowManager.removeViewImmediate(mStoragePrompt);
        }
    }

    private void showStoragePromptView() {
        try {
            if (mWindowManager == null) return;

            // If a prompt is already visible, its layout is updated instead of adding the view a
            // second time. Earlier timers are not cancelled: showing at 0 s and again at 8 s
            // removes the prompt at 10 s.
            if (mStoragePrompt.isShown()) {
                mWindowManager.updateViewLayout(mStoragePrompt, mStoragePrompt.getUsbViewLayoutParams());
            } else {
                mWindowManager.addView(mStoragePrompt, mStoragePrompt.getUsbViewLayoutParams());
            }

            //Remove view automatically when it exists for USB_VIEW_TIMER.
            WeakReference<WindowManager> weakReference = new WeakReference<>(mWindowManager);
            // The view may already have been removed by a click or by hide(), so the task checks
            // isShown before removing it.
            mHandler.postDelayed(() -> {
                if (mStoragePrompt.isShown()) {
                    WindowManager windowManager = weakReference.get();
                    if (windowManager != null) {
                        windowManager.removeViewImmediate(mStoragePrompt);
                    }
                }
            }, USB_VIEW_TIMER);
        } catch (Exception e) {
            Timber.e(e, "Error showing storage prompt view.");
        }
    }

    private void hideStoragePromptView() {
        try {
            // A null token clears every pending auto-removal posted on this handler.
            mHandler.removeCallbacksAndMessages(null);
            if (mWindowManager != null) {
                // Any exception, such as the view not being attached, is caught and logged.
                mWindowManager.removeViewImmediate(mStoragePrompt);
            }
        } catch (Exception e) {
            Timber.e(e, "Error hiding storage prompt view.");
        }
    }

    private void setFreezeFrameState(boolean isEnables) {
        try {
            // Failures from the control manager are logged and not propagated to the click
            // handler.
            mSmartIOControlManager.setFreezeFrameState(isEnables);
        } catch (Exception e) {
            Timber.e(e, "Error setting Freeze Frame State");
        }

    }

    private void startMainActivityShowingUsbFiles() {
        try {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("SHOW_USB", true);
            // FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity context;
            // the SHOW_USB extra is set to true.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "Error starting main activity showing USB files.");
        }
    }

}

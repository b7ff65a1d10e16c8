/*
 * Runs on the main looper, so handleMessage, and any listener calls a subclass makes from it,
 * happen on the UI thread. On its own it logs every message as unhandled.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Receives the command bar service's messages on the main thread; subclasses dispatch them.
 */
public class CommonCommandBarHandler extends Handler {
    private static final String TAG = "CCBHandler";

    /**
     * Set by register and cleared by unregister. It is null while no one is registered, so
     * subclasses must check it before use.
     */
    protected IMessengerListener messengerListener;

    public CommonCommandBarHandler() {
        super(Looper.getMainLooper());
    }

    public void register(IMessengerListener listener) {
        messengerListener = listener;
    }

    public void unregister() {
        messengerListener = null;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.w(TAG, "Unhandled message " + msg.what);
    }
}

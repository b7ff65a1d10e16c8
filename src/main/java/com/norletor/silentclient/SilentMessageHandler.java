package com.norletor.silentclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The handler to react on error messages being sent by smartsignin.
 */
public class SilentMessageHandler extends Handler {
    private static final String TAG = "SilentMessageHandler";

    /**
     * Created once per handler. This instance is what goes into the intent, so errors sent to it
     * come back to this handler.
     */
    private final Messenger messenger = new Messenger(this);
    private ErrorMessageListener errorMessageListener;

    /**
     * Constructor of the class.
     */
    public SilentMessageHandler() {
        // Bound to the main looper, so handleMessage and onError run on the main thread whichever
        // thread built the handler.
        super(Looper.getMainLooper());
    }

    /**
     * Sets listener - a client handler of the error. It should be called after a handler creation.
     *
     * @param errorMessageListener desired errorMessage listener.
     */
    public void setListener(ErrorMessageListener errorMessageListener) {
        this.errorMessageListener = errorMessageListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages whose what matches the error code are handled. All others are dropped
        // silently.
        if (msg.what == Const.ERROR_MESSAGE_CODE) {
            // Missing keys default to empty strings, so the listener never receives null for these
            // three values.
            String code = msg.getData().getString(Const.ERROR_MESSAGE_EXTRA_CODE, "");
            String message = msg.getData().getString(Const.ERROR_MESSAGE_EXTRA_MESSAGE, "");
            String traceId = msg.getData().getString(Const.ERROR_MESSAGE_EXTRA_TRACE_ID, "");

            // Errors that arrive before setListener is called are discarded.
            if (errorMessageListener != null) {
                errorMessageListener.onError(code, message, traceId);
            }
        }
    }

    /**
     * Provides the handler's messenger.
     *
     * @return handler messenger
     */
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Interface defining the instructions how to handle errors originating from smartsignin.
     */
    public interface ErrorMessageListener {
        /**
         * This function is called when smartsignin sends an error to the calling app.
         *
         * @param code error code
         * @param message error message
         * @param traceId error trace id
         */
        void onError(String code, String message, String traceId);
    }
}

/*
 * Gives a component the service's Messenger to send through, plus a separate hold signal.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Messenger;

/**
 * Gets the command bar service's Messenger when a registration is answered, and its hold request.
 */
public interface IMessengerListener {
    void onMessengerReceived(Messenger messenger);

    void onHold();
}

/*
 * Turns a Message from the command bar service into an event holding one button id, or into null
 * when the message is not a button change.
 */
package com.norletor.commoncommandbar.buttons;

import android.os.Bundle;
import android.os.Message;

import com.norletor.commoncommandbar.ipc.IPCValues;

/**
 * A click on a command bar button, read from the service's CCB_MESSAGE_BUTTON_CHANGE message.
 */
public class ButtonChangeEvent {
    private final String buttonId;

    private ButtonChangeEvent(String buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * Null for another message, or one without a button id.
     */
    public static ButtonChangeEvent parseButtonChangeMessage(Message msg) {
        Bundle bundle = msg.getData();
        // All three checks come before construction, so a non-null event always holds a non-null
        // id.
        if (msg.what != IPCValues.CCB_MESSAGE_BUTTON_CHANGE || bundle == null
                || bundle.getString(ButtonValues.BUTTON_ID) == null) {
            return null;
        }
        return new ButtonChangeEvent(bundle.getString(ButtonValues.BUTTON_ID));
    }

    public String getButtonId() {
        return buttonId;
    }
}

/*
 * getButtonId on the event reads the same BUTTON_ID key that ButtonInfo uses to send ids.
 */
package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;

/**
 * Receives the clicks on the buttons that an app added to the command bar.
 */
public interface ICommonCommandBarListener {
    void onButtonStateChanged(ButtonChangeEvent event);
}

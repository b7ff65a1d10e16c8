/*
 * Unlike ICommonCommandBarListener, this receives the events of the buttons in
 * ButtonValues.globalButtons, and it is also told when those buttons unlock.
 */
package com.norletor.commoncommandbar.ipc;

import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;

/**
 * Receives the board-wide buttons' events, whichever app is registered.
 */
public interface IPersistentCommonCommandBarListener {
    void onButtonStateChanged(ButtonChangeEvent event);

    void onGlobalButtonsUnlock();
}

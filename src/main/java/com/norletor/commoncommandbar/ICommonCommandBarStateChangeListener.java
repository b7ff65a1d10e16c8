/*
 * Each change is delivered through a single callback as one StateChangeEvent.
 */
package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.ipc.StateChangeEvent;

/**
 * Told when the command bar is shown, hidden, made minimizable or resized.
 */
public interface ICommonCommandBarStateChangeListener {
    void onCommonCommandBarStateChange(StateChangeEvent event);
}

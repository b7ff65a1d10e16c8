/*
 * An app adds buttons and changes their enabled state by id. register ties the click listener to
 * an activity until unregister is called.
 */
package com.norletor.commoncommandbar;

import android.app.Activity;

import com.norletor.commoncommandbar.buttons.ButtonInfo;

/**
 * An app's side of the board's command bar: its buttons, and the listener for their clicks while
 * the app is registered.
 */
public interface ICommonCommandBar {
    void addButton(ButtonInfo buttonInfo);

    void setButtonEnabled(String buttonId, boolean enabled);

    void register(Activity activity, ICommonCommandBarListener listener);

    void unregister();
}

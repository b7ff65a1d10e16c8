package com.norletor.homescreen.smartboard;

import android.content.Context;

/**
 * An implementation of SmartBoard which gives a Smartboard am40 its behaviour.
 */
public class SmartAm40Board extends DefaultSmartBoard {
    @Override
    public boolean openInputApp(Context context) {
        // Checked on every call, not through the cached isBsqInputsAvailable; without a BSq panel
        // an AM40 opens nothing and reports false.
        if (KappIQBoardUtils.isBsqPanel(context)) {
            return super.openInputApp(context);
        }
        return false;
    }

}

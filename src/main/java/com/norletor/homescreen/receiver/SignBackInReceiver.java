/*
 * Sets the application-wide flag that sign-in must be shown after sign-out when the sign-back-in
 * action arrives; any other action is ignored.
 */
package com.norletor.homescreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norletor.homescreen.HomeScreenApp;

import timber.log.Timber;

/**
 * Receives the "sign back in" action and marks that sign-in needs to be shown after sign-out.
 */
public class SignBackInReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        if ("norletor.intent.action.SIGN_BACK_IN".equals(intent.getAction())) {
            Timber.d("Received INTENT_ACTION_SIGN_BACK_IN.");
            // The flag lives on the app singleton, so it outlives this receiver.
            HomeScreenApp.getInstance().setSignInNeedToShowAfterSignOut(true);
        }
    }
}

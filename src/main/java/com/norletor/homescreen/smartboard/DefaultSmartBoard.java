/*
 * Gives the SmartBoard actions their default behaviour by delegating to KappIQBoardUtils,
 * ScreenShare, SilentAction and AdvancedSettings. Sign-in and sign-out share one
 * SilentMessageHandler whose listener only logs errors. Screen share runs on an io thread, and its
 * subscription is kept in a SerialDisposable, so each new launch disposes the previous one.
 */
package com.norletor.homescreen.smartboard;

import android.content.Context;
import android.util.Log;

import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.commonframework.util.ScreenShare;
import com.norletor.silentclient.SilentAction;
import com.norletor.silentclient.SilentMessageHandler;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * An implementation of SmartBoard which gives a Smartboard its default behaviour, generally, if the Smartboard
 * does not require a specific behaviour.
 */
public class DefaultSmartBoard implements SmartBoard {
    private static final String TAG = "DefaultSmartBoard";
    private SilentMessageHandler silentMessageHandler = new SilentMessageHandler();
    /**
     * Holds only the latest screen-share subscription, because set() disposes whatever it held
     * before.
     */
    private final SerialDisposable launchDisposable = new SerialDisposable();

    public DefaultSmartBoard() {
        silentMessageHandler.setListener((errorCode, message, traceId) -> Log.e(TAG, "Error: code is " + errorCode +
                " and message is " + message + " and traceId is " +  traceId));
    }

    @Override
    public boolean initiateCleanUp(Context context) {
        return KappIQBoardUtils.initiateCleanUp(context);
    }

    @Override
    public boolean openSettings(Context context) {
        return KappIQBoardUtils.sentOpenMainFromPackage(
                context,
                "com.norletor.commonsettings",
                "com.norletor.commonsettings.MainActivity");
    }

    @Override
    public boolean openInputApp(Context context) {
        KappIQBoardUtils.openBsqInputApplication(context);

        // Always reports success, since openBsqInputApplication returns nothing to check.
        return true;
    }

    @Override
    public boolean openScreenShareApp(Context context) {
        Log.d(TAG, "starting ScreenShare App");

        // Runs openScreenShare off the calling thread; a thrown error reaches the error callback
        // and is logged, and the method still returns true.
        Disposable disposable = Completable.fromAction(() -> ScreenShare.openScreenShare(context, false))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> {
                        },
                        error -> Log.e(TAG, "Cannot start screen cast.", error)
                );

        launchDisposable.set(disposable);

        return true;
    }

    @Override
    public boolean openSignOutApp(Context context) {
        return SilentAction.startSignOut(context, silentMessageHandler);
    }

    @Override
    public boolean openSignInApp(Context context) {
        return SilentAction.startSignIn(context, silentMessageHandler);
    }

    /**
     * Only a policy value of exactly -2 returns true; any other value, including the -1 passed as
     * the second argument, gives false.
     */
    @Override
    public boolean isCleanUpDisabled(Context context) {
        // -2 is the cleanup policy value for a disabled clean up
        return -2 == AdvancedSettings.getCleanupPolicy(context, -1);
    }

}

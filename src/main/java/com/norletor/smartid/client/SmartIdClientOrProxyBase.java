/*
 * Provides behavior shared by the clients: a token source that switches to a refresh on every
 * subscription after the first, and a delayed launch of the sign-back-in screen.
 */
package com.norletor.smartid.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Single;

/**
 * Abstract base class containing shared implementation between {@link SmartIdClient}
 * and {@link SmartIdBoardClient}
 */
public abstract class SmartIdClientOrProxyBase implements SmartIdClientOrProxy {

    private static final String SMART_SIGN_IN_PKG = "com.norletor.smartsignin";
    private static final String SIGN_BACK_IN_CLASS = "com.norletor.smartsignin.activity.SignBackInActivity";
    private static final String INTENT_EXTRA_TRACE_ID = "TRACE_ID";

    /**
     * Mutable box, because the lambda in getTokenSingle can capture only effectively final
     * variables yet must flip a flag.
     */
    protected static class Holder<T> {
        public T value;

        public Holder(T value) {
            this.value = value;
        }
    }

    /**
     * We only want to use {@link SmartIdClientOrProxy#refreshAccessToken(String)} if
     * {@link SmartIdClientOrProxy#getAccessToken()} has been called already.
     */
    static Single<String> getTokenSingle(final SmartIdClientOrProxy smartIdClientOrProxy) {
        // The flag is created once per returned Single and shared by all of its subscriptions. The
        // first subscription only gets the access token. Each later one, such as a retry, gets the
        // token and passes it to refreshAccessToken, so the stale token is replaced.
        final Holder<Boolean> getAccessTokenCalled = new Holder<>(false);
        return Single.<Single<String>>create(emitter -> {
            if (getAccessTokenCalled.value) {
                emitter.onSuccess(smartIdClientOrProxy.getAccessToken()
                        .flatMap(smartIdClientOrProxy::refreshAccessToken));
            } else {
                getAccessTokenCalled.value = true;
                emitter.onSuccess(smartIdClientOrProxy.getAccessToken());
            }
        }).flatMap(singleSingle -> singleSingle);
    }

    @Override
    public Single<String> getTokenSource() {
        return getTokenSingle(this);
    }

    public static void showSignBackIn(Context context, String correlationId) {
        // Posted to the main looper, so the activity is started on the main thread whatever thread
        // calls this. The trace id extra is added only when a correlation id is given.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(SMART_SIGN_IN_PKG, SIGN_BACK_IN_CLASS));
            // required when starting an activity from service
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (correlationId != null) {
                intent.putExtra(INTENT_EXTRA_TRACE_ID, correlationId);
            }
            context.startActivity(intent);
        }, 2000); //show the screen after 2 seconds
    }
}

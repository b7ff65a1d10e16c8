/*
 * A thin delegate to a SmartIdDynamicClient built from the given context, returning the client's
 * token Singles directly. The sign-back-in prompt uses the stored context rather than the client.
 */
package com.norletor.homescreen.personalization;

import android.content.Context;

import com.norletor.smartid.client.SmartIdClientOrProxyBase;
import com.norletor.smartid.client.SmartIdDynamicClient;

import io.reactivex.Single;

/**
 * Wraps a SmartIdDynamicClient for access token handling.
 */
public class SmartIdClientWrapper {
    private SmartIdDynamicClient mClient;
    private Context mContext;
    public SmartIdClientWrapper (Context context) {
        mClient = new SmartIdDynamicClient(context);
        mContext = context;
    }

    public Single<String> getAccessToken() {
        return mClient.getAccessToken();
    }

    public Single<String> refreshToken(String unauthorizedAccessToken) {
        return mClient.refreshAccessToken(unauthorizedAccessToken);
    }

    public void releaseClientWrapper() {
        // After this call, isClientReleased returns true. The token methods dereference the
        // client, so they must not be called afterwards.
        mClient = null;
    }

    public Boolean isClientReleased() {
        return mClient == null;
    }

    public Single<String> getTokenSource() {
        return mClient.getTokenSource();
    }

    /**
     * Uses only the stored context, so it still works after the client has been released.
     */
    public void showSignBackIn(String traceId) {
        SmartIdClientOrProxyBase.showSignBackIn(mContext, traceId);
    }
}

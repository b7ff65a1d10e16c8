/*
 * Keeps the guest account cached like the other clients. When the account is absent, it asks
 * AccountManager to add one and then looks it up again before it gives up. deleteAccount
 * invalidates the token first and then removes the account, both inside the work handed to
 * toIoCompletable.
 */
package com.norletor.smartid.client;

import android.content.Context;

import io.reactivex.Completable;

/**
 * Tokens of the board's guest account, served by the owner user's SmartIdBoardClientService. The
 * account is asked of its authenticator when it is missing, so a reset recreates it.
 */
public class SmartIdGuestUserClient extends SmartIdClient implements SmartIdBoardClientOrProxy {
    static final String GUEST_ACCOUNT_NAME = "guest";

    private final Context context;

    public SmartIdGuestUserClient(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected synchronized void populateLocalAccountCache() throws Exception {
        if (account == null) {
            account = getAccount();
        }
        if (account == null) {
            // getResult blocks this thread until the authenticator has finished, and throws if the
            // authenticator fails or the request is cancelled.
            accountManager.addAccount(getAccountType(), TOKEN_INFO_TYPE, null, null, null, null, null).getResult();
            // The account is read again because the result bundle from addAccount is not used.
            account = getAccount();
        }
        if (account == null) {
            throw new IllegalStateException("No guest account");
        }
    }

    @Override
    protected String getAccountName() {
        return GUEST_ACCOUNT_NAME;
    }

    @Override
    protected String getAccountType() {
        return Utils.ACCOUNT_TYPE;
    }

    @Override
    public Completable deleteAccount() {
        return toIoCompletable(() -> {
            // The token is dropped before the account is deleted, and both steps run inside the
            // same deferred work.
            invalidateToken();
            return deleteAccountInternal();
        });
    }

    @Override
    public void showSignBackIn(String correlationId) {
        showSignBackIn(context, correlationId);
    }
}

/*
 * Finds the signed-in user's account lazily. populateLocalAccountCache fills the inherited account
 * field from getAccount and throws when it is still null, so the caller fails instead of going on
 * without an account.
 */
package com.norletor.smartid.client;

import android.accounts.Account;
import android.content.Context;

/**
 * Tokens of the signed-in user's SMART ID account: whichever account of the SMART ID type this
 * user holds apart from the guest, looked up again whenever none is cached.
 */
public class SmartIdDynamicClient extends SmartIdClient {
    private final Context context;

    public SmartIdDynamicClient(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected synchronized void populateLocalAccountCache() throws Exception {
        if (account == null) {
            account = getAccount();
        }
        if (account == null) {
            throw new IllegalStateException("No signed-in account");
        }
    }

    @Override
    protected String getAccountName() {
        // Returns the first account of the type whose name is not the guest name. With several
        // such accounts, AccountManager's order decides which one wins; with none, the result is
        // null.
        for (Account candidate : accountManager.getAccountsByType(getAccountType())) {
            if (!SmartIdGuestUserClient.GUEST_ACCOUNT_NAME.equals(candidate.name)) {
                return candidate.name;
            }
        }
        return null;
    }

    @Override
    protected String getAccountType() {
        return Utils.ACCOUNT_TYPE;
    }

    @Override
    public void showSignBackIn(String correlationId) {
        showSignBackIn(context, correlationId);
    }
}

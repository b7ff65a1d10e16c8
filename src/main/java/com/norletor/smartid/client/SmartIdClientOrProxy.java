/*
 * Declares the operations shared by the local client and the board client: Single-based token and
 * account-field queries, Completable reset and deletion, a token source, a synchronous debug
 * snapshot and a sign-back-in prompt.
 */
package com.norletor.smartid.client;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Common interface for the guest user client and the board client.
 */
public interface SmartIdClientOrProxy {
    Single<String> refreshAccessToken(String oldAccessToken);

    Single<String> getAccessToken();

    Completable resetAccount();

    Single<String> getAccountId();

    Single<String> getKId();

    Single<String> getPrivateKey();

    DebugDisplayProperties getDebugDisplayProperties();

    Single<String> getTokenSource();

    Completable invalidateAndDeleteAccount();

    void showSignBackIn(String correlationId);

    /**
     * Immutable snapshot of the cached token for display; implementations fill it with placeholder
     * strings and zero times when nothing is available.
     */
    class DebugDisplayProperties {
        public final String token;
        public final String accountId;
        public final long issueTime;
        public final long expireTime;

        public DebugDisplayProperties(String token, String accountId, long issueTime, long expireTime) {
            this.token = token;
            this.accountId = accountId;
            this.issueTime = issueTime;
            this.expireTime = expireTime;
        }
    }
}

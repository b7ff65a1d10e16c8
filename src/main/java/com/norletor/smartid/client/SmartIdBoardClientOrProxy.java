package com.norletor.smartid.client;

import io.reactivex.Completable;

/**
 * A superset of {@link SmartIdClientOrProxy} that adds deleting the account.
 */

public interface SmartIdBoardClientOrProxy extends SmartIdClientOrProxy {

    /**
     * Deletes the user's account.
     *
     * @return a completable
     */
    Completable deleteAccount();
}

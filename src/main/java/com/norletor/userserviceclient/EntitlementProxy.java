/*
 * Forwards every event of the shared entitlement subject into one caller's subject once startProxy
 * runs. startProxy subscribes at most once. disableProxy disposes that subscription and blocks any
 * later start; both methods are synchronized, so a start racing a disable cannot leave a live
 * subscription.
 */
package com.norletor.userserviceclient;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

class EntitlementProxy {

    boolean canProxy = true;
    Disposable disposable;
    BehaviorSubject<UserEntitlementState> entitlementSubject;

    EntitlementProxy(BehaviorSubject<UserEntitlementState> subject) {
        entitlementSubject = subject;
    }

    synchronized void disableProxy() {
        canProxy = false;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    synchronized void startProxy() {
        if (canProxy && disposable == null) {
            disposable = EntitlementRetriever.getEntitlementSubject()
                    .subscribe(entitlementSubject::onNext, entitlementSubject::onError, entitlementSubject::onComplete);
        }
    }
}

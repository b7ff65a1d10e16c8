/*
 * Declares the asynchronous feature operations shared by the in-process client and the
 * bound-service client.
 */
package com.norletor.smartid.features;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface SmartIdFeatureClient {
    Completable pullFeatures();
    Single<Boolean> getFeatureEnabled(String featureName);
    Observable<Boolean> observeFeatureEnabled(String featureName);
}

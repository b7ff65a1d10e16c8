/*
 * Serves feature lookups directly from a SmartIdFeatureCache in the same process; the service uses
 * it behind its binder. The constructor builds the cache and schedules periodic pulls that keep
 * running through failures. Single lookups and observers refresh first when the cache has expired,
 * and fall back to cached data if that refresh fails. Observers then follow later changes through
 * the cache's listener callbacks.
 */
package com.norletor.smartid.features;

import android.content.Context;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SmartIdFeatureClientImplementation implements SmartIdFeatureClient {
    private static final String TAG = "SmartIdFeatureClientImpl";
    private SmartIdFeatureCache featureCache;
    private Disposable scheduleDisposable;

    public SmartIdFeatureClientImplementation(Context context) {
        featureCache = new SmartIdFeatureCache(context);
        // The first pull waits for the remaining lifetime of a fresh cache, or for a full period
        // when the cache is already expired; after that, pulls repeat every period. With a 24-hour
        // period and a cache six hours old, the first pull comes after 18 hours.
        scheduleDisposable = Observable.interval(
                featureCache.isExpired() ? featureCache.getMsExpirePeriod() : featureCache.getMsUntilExpiration(),
                featureCache.getMsExpirePeriod(), TimeUnit.MILLISECONDS)
                .flatMap(ignore -> {
                    Log.d(TAG, "Periodical pull");
                    // A failed pull is turned into completion so the interval keeps firing.
                    return pullFeatures().onErrorResumeNext(err -> Completable.complete()).toObservable();
                })
                .subscribe();
        Log.d(TAG, "Periodical pull was scheduled");
    }

    @Override
    public Completable pullFeatures() {
        Log.d(TAG, "pullFeatures");
        return featureCache.pullFeatures();
    }

    @Override
    public Single<Boolean> getFeatureEnabled(String featureName) {
        Log.d(TAG, "getFeatureEnabled " + featureName);
        if (featureCache.isExpired()) {
            // If the refresh fails, the cached value is still returned; a feature absent from the
            // cache ends in NoSuchElementException either way.
            return pullFeatures().andThen(getFeatureSingle(featureName)).onErrorResumeNext(getFeatureSingle(featureName));
        } else {
            return getFeatureSingle(featureName);
        }
    }

    @Override
    public Observable<Boolean> observeFeatureEnabled(String featureName) {
        Log.d(TAG, "observeFeatureEnabled " + featureName);
        if (featureCache.isExpired()) {
            // Same fallback as getFeatureEnabled, but the observer stays subscribed to later
            // changes.
            return pullFeatures().andThen(getFeatureObservable(featureName)).onErrorResumeNext(getFeatureObservable(featureName));
        } else {
            return getFeatureObservable(featureName);
        }
    }

    private Single<Boolean> getFeatureSingle(String featureName) {
        return Single.create(emitter -> {
            Boolean featureEnabled = featureCache.getFeatureEnabled(featureName);
            if (featureEnabled == null) {
                emitter.onError(new NoSuchElementException("Feature is missing: " + featureName));
            } else {
                emitter.onSuccess(featureEnabled);
            }
        });
    }

    private Observable<Boolean> getFeatureObservable(String featureName) {
        AtomicReference<SmartIdFeatureCache.FeatureListener> listenerRef = new AtomicReference<>();
        return Observable.<Boolean>create(emitter -> {
            boolean emitOnListener = true;
            // With an empty cache nothing is emitted yet; the observer only registers and waits
            // for the first merge to notify it.
            if (!featureCache.isEmpty()) {
                Boolean featureEnabledCached = featureCache.getFeatureEnabled(featureName);
                if (featureEnabledCached == null) {
                    // A loaded cache without this name ends the stream with an error and registers
                    // no listener.
                    emitOnListener = false;
                    emitter.onError(new NoSuchElementException("Feature is missing: " + featureName));
                } else {
                    emitter.onNext(featureEnabledCached);
                }
            }
            if (emitOnListener) {
                SmartIdFeatureCache.FeatureListener listener = (changedFeatureName, newEnabled) -> {
                    // Every listener hears every change, so each one filters on its own name.
                    if (featureName.equals(changedFeatureName)) {
                        Log.d(TAG, "Notify ID feature " + changedFeatureName + " change to " + newEnabled);
                        emitter.onNext(newEnabled);
                    }
                };

                listenerRef.set(listener);
                featureCache.subscribe(listener);
            }
        }).doOnDispose(() -> {
            Log.d(TAG, "Feature observer dispose for " + featureName);
            // Removing the listener stops the cache from calling into a disposed emitter.
            SmartIdFeatureCache.FeatureListener listener = listenerRef.get();
            if (listener != null) {
                featureCache.unsubscribe(listener);
            }
        });
    }
}

/*
 * Callback receiving a feature's enabled state, flagging the first delivery.
 */
package com.norletor.commonframework.beta;

public interface IBetaFeatureObserver {
    void onBetaFeatureState(String featureName, boolean isEnabled, boolean isInitial);
}

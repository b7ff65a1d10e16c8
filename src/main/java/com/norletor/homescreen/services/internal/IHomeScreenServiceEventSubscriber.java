/*
 * Read side of the service event bus, exposing published objects as an Observable.
 */
package com.norletor.homescreen.services.internal;

import io.reactivex.Observable;

public interface IHomeScreenServiceEventSubscriber {
	Observable<Object> getEvents();
}

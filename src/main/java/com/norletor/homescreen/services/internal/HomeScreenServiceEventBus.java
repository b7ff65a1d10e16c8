/*
 * Relays published objects to current subscribers through a PublishSubject, so later subscribers
 * never receive earlier events; getEvents returns a serialized view.
 */
package com.norletor.homescreen.services.internal;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class HomeScreenServiceEventBus implements IHomeScreenServiceEventSubscriber, IHomeScreenServiceEventPublisher {

	private PublishSubject<Object> mPublisher = PublishSubject.create();

	@Override
	public Observable<Object> getEvents() {
		return mPublisher.serialize();
	}

	@Override
	public void publish(Object event) {
		mPublisher.onNext(event);
	}

}

/*
 * Write side of the service event bus, accepting any object.
 */
package com.norletor.homescreen.services.internal;

public interface IHomeScreenServiceEventPublisher {
	void publish(Object event);
}

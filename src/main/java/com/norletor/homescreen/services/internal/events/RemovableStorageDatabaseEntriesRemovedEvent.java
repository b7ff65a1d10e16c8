package com.norletor.homescreen.services.internal.events;

/**
 * This event is published after the removable storage db entries are removed
 */
public class RemovableStorageDatabaseEntriesRemovedEvent {
}

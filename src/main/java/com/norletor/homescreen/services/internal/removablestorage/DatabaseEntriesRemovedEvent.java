/*
 * Marker event with no fields, so only its type carries meaning.
 */
package com.norletor.homescreen.services.internal.removablestorage;

public class DatabaseEntriesRemovedEvent {
}

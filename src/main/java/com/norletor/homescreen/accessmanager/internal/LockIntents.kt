/*
 * Builds and reads the intents of a lock protocol: a request carrying the sender's identity, a
 * request id and a path-to-response map, and a release notice listing freed paths.
 * getLockResponseMap reads the request map back, preferring result extras written along an ordered
 * broadcast, and both readers fall back to an empty collection.
 */
package com.norletor.homescreen.accessmanager.internal

import android.content.BroadcastReceiver
import android.content.Intent

import java.util.ArrayList
import java.util.HashMap

const val ACTION_REQUEST_LOCK = "com.norletor.homescreen.accessmanager.ACTION_REQUEST_LOCK"
const val ACTION_RELEASED_LOCK = "com.norletor.homescreen.accessmanager.ACTION_RELEASED_LOCK"

const val EXTRA_SENDER_ID = "com.norletor.homescreen.accessmanager.EXTRA_SENDER_ID"
const val EXTRA_SENDER_NAME = "com.norletor.homescreen.accessmanager.EXTRA_SENDER_NAME"
const val EXTRA_LOCK_PATHS = "com.norletor.homescreen.accessmanager.EXTRA_LOCK_PATHS"
const val EXTRA_REQUEST_ID = "com.norletor.homescreen.accessmanager.EXTRA_REQUEST_ID"
const val EXTRA_RELEASED_LOCKS = "com.norletor.homescreen.accessmanager.EXTRA_RELEASED_LOCKS"

// Only the apps that hold this permission send and receive the lock broadcasts.
const val PERMISSION_LOCK = "com.norletor.homescreen.accessmanager.permission.LOCK"

internal fun createRequestLockIntent(
  senderId: String,
  senderName: String,
  requestId: String,
  initialLockState: HashMap<String, InternalRequestLockResponse>,
): Intent {
  // HashMap is Serializable, so the whole map goes in as one extra, the starting state that later
  // receivers may replace.
  return Intent(ACTION_REQUEST_LOCK).apply {
    putExtra(EXTRA_SENDER_ID, senderId)
    putExtra(EXTRA_SENDER_NAME, senderName)
    putExtra(EXTRA_REQUEST_ID, requestId)
    putExtra(EXTRA_LOCK_PATHS, initialLockState)
  }
}

@Suppress("UNCHECKED_CAST")
internal fun BroadcastReceiver.getLockResponseMap(intent: Intent): HashMap<String, InternalRequestLockResponse> {
  // Passing false creates no empty Bundle, so null here means no receiver set result extras and
  // the sender's initial map is read from the intent unchanged.
  val resultExtras = getResultExtras(false)
  val data = if (resultExtras == null) {
    intent.getSerializableExtra(EXTRA_LOCK_PATHS)
  } else {
    resultExtras.getSerializable(EXTRA_LOCK_PATHS)
  }
  // A missing extra or a value of another type yields an empty map instead of an exception;
  // element types are not checked by this cast.
  return data as? HashMap<String, InternalRequestLockResponse>
    ?: hashMapOf()
}

internal fun createReleasedLockIntent(
  senderId: String,
  senderName: String,
  requestId: String,
  locksReleased: Set<String>,
): Intent =
  Intent(ACTION_RELEASED_LOCK).apply {
    putExtra(EXTRA_SENDER_ID, senderId)
    putExtra(EXTRA_SENDER_NAME, senderName)
    putExtra(EXTRA_REQUEST_ID, requestId)
    // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
    putStringArrayListExtra(EXTRA_RELEASED_LOCKS, ArrayList(locksReleased))
  }

internal fun getReleasedLocks(intent: Intent): List<String> =
  intent.getStringArrayListExtra(EXTRA_RELEASED_LOCKS) ?: emptyList()

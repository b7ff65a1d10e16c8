/*
 * Lock request that answers as soon as the ordered broadcast finishes, without waiting for any
 * lock to be released. Any path reported READY_SOON is delivered as REJECTED.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.Context

import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse

import java.util.HashMap
import java.util.LinkedHashMap

internal class ImmediateLockRequest(
  context: Context,
  senderId: String,
  senderName: String,
  initialLockState: HashMap<String, InternalRequestLockResponse>,
) : LockRequest(context, senderId, senderName, initialLockState) {
  /**
   * Release notifications are ignored because the result is fixed once the broadcast ends.
   */
  override fun notifyLockReleased(canonicalPath: String) = Unit

  override fun onBroadcastCompleted(
    results: Map<String, InternalRequestLockResponse>,
    response: ((Map<String, RequestLockResponse>) -> Unit)?,
  ) {
    // The LinkedHashMap keeps the iteration order of the results map.
    val responses = results.mapValuesTo(LinkedHashMap(results.size)) { toRequestLockResponse(it.value) }
    response?.invoke(responses)
  }
}

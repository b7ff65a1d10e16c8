/*
 * Lock request that, after the broadcast, waits up to a timeout for locks reported READY_SOON to
 * be released. Each release notification upgrades a matching READY_SOON entry to GRANTED.
 * Notifications that arrive before the broadcast result are queued and applied once it lands. The
 * callback fires once, either when no READY_SOON remains or when the timeout runs out on the main
 * looper.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.containsOrSubPath

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

internal class WaitingLockRequest(
  context: Context,
  senderId: String,
  senderName: String,
  initialLockState: HashMap<String, InternalRequestLockResponse>,
  private val timeoutInSeconds: Int,
) : LockRequest(context, senderId, senderName, initialLockState) {
  /**
   * Empty until the broadcast completes, so release lookups find no match before then.
   */
  private val broadcastResults = LinkedHashMap<String, InternalRequestLockResponse>()
  /**
   * Releases seen before the broadcast result arrived.
   */
  private val releaseLockNotifications = LinkedHashSet<String>()
  private var completed: Boolean = false
  private var response: ((Map<String, RequestLockResponse>) -> Unit)? = null
  private val handler = Handler(Looper.getMainLooper())

  override fun notifyLockReleased(canonicalPath: String) {
    // After delivery the result is fixed, and further releases are ignored.
    if (completed) {
      return
    }
    // A matching request path is upgraded now; otherwise the path is queued for
    // onBroadcastCompleted.
    getRequestFilePath(canonicalPath)?.let { requestFilePath ->
      setGrantedIfReadySoon(requestFilePath)
    } ?: run {
      releaseLockNotifications.add(canonicalPath)
    }
    notifyIfRequestComplete()
  }

  /**
   * @return path to the file whose lock is requested when the given file is part of the request
   */
  private fun getRequestFilePath(releaseFilePath: String): String? {
    var requestFilePath: String? = null
    // A released path matches a requested path that it equals, or a requested directory that it
    // lies inside. If several match, the last one in insertion order wins.
    for ((lockFilePath, _) in broadcastResults) {
      if (releaseFilePath.containsOrSubPath(lockFilePath)) {
        requestFilePath = lockFilePath
      }
    }
    return requestFilePath
  }

  override fun onBroadcastCompleted(
    results: Map<String, InternalRequestLockResponse>,
    response: ((Map<String, RequestLockResponse>) -> Unit)?,
  ) {
    this.response = response
    broadcastResults.putAll(results)

    // Applies the releases queued before the results existed, then empties the queue.
    releaseLockNotifications.forEach { path -> getRequestFilePath(path)?.let { setGrantedIfReadySoon(it) } }
    releaseLockNotifications.clear()

    val completed = notifyIfRequestComplete()
    if (!completed) {
      // If some lock is still READY_SOON, a timeout is posted, so 5 seconds becomes 5000 ms. The
      // Long literal keeps the product from overflowing Int. An earlier delivery cancels this
      // timeout.
      handler.postDelayed({ notifyRequestComplete() }, timeoutInSeconds * 1000L)
    }
  }

  private fun setGrantedIfReadySoon(canonicalPath: String) {
    // Only READY_SOON is upgraded, and entries such as REJECTED or REJECTED_OWNED stay as they
    // are.
    if (broadcastResults.containsKey(canonicalPath) &&
      broadcastResults[canonicalPath] == InternalRequestLockResponse.READY_SOON) {
      broadcastResults[canonicalPath] = InternalRequestLockResponse.GRANTED
    }
  }

  /**
   * @return true if a response callback is set and no lock is still waiting to be released,
   * in which case the response has been delivered.
   */
  private fun notifyIfRequestComplete(): Boolean {
    // The callback is null before the broadcast result arrives and after cleanup, so nothing is
    // delivered at those times.
    return if (response == null) {
      false
    } else if (broadcastResults.values.none { it == InternalRequestLockResponse.READY_SOON }) {
      notifyRequestComplete()
      true
    } else {
      false
    }
  }

  private fun notifyRequestComplete() {
    // Cancels the pending timeout so that it cannot fire the callback a second time.
    handler.removeCallbacksAndMessages(null)
    // On timeout, any remaining READY_SOON is delivered as REJECTED through toRequestLockResponse.
    response?.invoke(broadcastResults.mapValuesTo(LinkedHashMap(broadcastResults.size)) {
      toRequestLockResponse(it.value)
    })
    completed = true
  }

  override fun cleanup() {
    // Clears this copy of the callback and the receiver's copy, so neither a release nor the
    // timeout delivers anything afterwards.
    response = null
    super.cleanup()
  }
}

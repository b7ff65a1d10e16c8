/*
 * Sends one lock request as an ordered broadcast limited to holders of the lock permission, then
 * hands the final per-path results to a subclass through onBroadcastCompleted. A one-shot flag
 * guards requestLocks, and cleanup detaches the callback so a late result reaches the subclass
 * with a null callback. Subclasses use toRequestLockResponse to turn internal statuses into public
 * ones.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.ILockRequest
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.PERMISSION_LOCK
import com.norletor.homescreen.accessmanager.internal.createRequestLockIntent
import com.norletor.homescreen.accessmanager.internal.containsOrSubPath
import com.norletor.homescreen.accessmanager.internal.getLockResponseMap

import java.util.HashMap
import java.util.UUID

internal abstract class LockRequest(
  private val context: Context,
  private val senderId: String,
  private val senderName: String,
  private val initialLockState: HashMap<String, InternalRequestLockResponse>,
) : ILockRequest {
  /**
   * A fresh UUID per instance, sent along with the request.
   */
  override val requestId: String = UUID.randomUUID().toString()
  private var receiver: LockBroadcastReceiver? = null
  /**
   * Set before sending and never reset, so a second call fails the check even after the broadcast
   * has finished.
   */
  private var requested: Boolean = false
  private val TAG = "LockRequester"

  override fun isRequestedLock(canonicalPath: String): Boolean {
    // True if containsOrSubPath holds for any requested path against the given one; the response
    // values are ignored.
    return initialLockState.any { (requestingFile, _) ->
      requestingFile.containsOrSubPath(canonicalPath)
    }
  }

  /**
   * Requests the locks of this request through an ordered broadcast. May only be called once.
   * The result is provided through a callback.
   *
   * @param response - callback receiving the response for each requested path.
   */
  override fun requestLocks(response: (Map<String, RequestLockResponse>) -> Unit) {
    check(!requested) { "Request already in progress." }
    requested = true
    val intent = createRequestLockIntent(senderId, senderName, requestId, initialLockState)
    receiver = LockBroadcastReceiver(response)
    // The result receiver runs last, after every permission-holding receiver, and sees the
    // accumulated result extras; a null scheduler runs it on the main thread, and initial code,
    // data and extras start empty.
    context.sendOrderedBroadcast(
      intent, PERMISSION_LOCK, receiver, null, 0, null, null)
  }

  protected abstract fun onBroadcastCompleted(
    results: Map<String, InternalRequestLockResponse>,
    response: ((Map<String, RequestLockResponse>) -> Unit)?,
  )

  protected fun toRequestLockResponse(status: InternalRequestLockResponse): RequestLockResponse {
    return when (status) {
      InternalRequestLockResponse.GRANTED -> RequestLockResponse.GRANTED
      InternalRequestLockResponse.REJECTED -> RequestLockResponse.REJECTED
      InternalRequestLockResponse.REJECTED_OWNED -> RequestLockResponse.REJECTED_OWNED
      InternalRequestLockResponse.REJECTED_PENDING -> RequestLockResponse.REJECTED_PENDING
      // READY_SOON has no public counterpart and is reported to callers as a plain rejection.
      InternalRequestLockResponse.READY_SOON -> RequestLockResponse.REJECTED
    }
  }

  override fun cleanup() {
    receiver?.cleanup()
    receiver = null
  }

  inner class LockBroadcastReceiver(var response: ((Map<String, RequestLockResponse>) -> Unit)?) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val results = getLockResponseMap(intent)
      onBroadcastCompleted(results, response)
    }

    fun cleanup() {
      response = null
    }
  }
}

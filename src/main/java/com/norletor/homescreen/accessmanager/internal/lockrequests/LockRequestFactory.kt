/*
 * Creates immediate or waiting lock requests for this sender. Each request starts from a map that
 * records, for every canonical path, what the local tracker already says about that lock. Open
 * paths start as GRANTED, requested ones as REJECTED_PENDING and owned ones as REJECTED_OWNED.
 * Other receivers of the broadcast then see this state and may change it through result extras.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.Context

import com.norletor.homescreen.accessmanager.internal.ILockRequest
import com.norletor.homescreen.accessmanager.internal.ILockRequestFactory
import com.norletor.homescreen.accessmanager.internal.ILockTracker
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.LockStatus

import java.io.File
import java.util.HashMap

internal class LockRequestFactory(
  private val context: Context,
  private val senderId: String,
  private val senderName: String,
  private val tracker: ILockTracker,
) : ILockRequestFactory {

  override fun createImmediateLockRequest(paths: List<String>): ILockRequest {
    return ImmediateLockRequest(context, senderId, senderName, generateInitialLockState(paths))
  }

  override fun createWaitingLockRequest(
    paths: List<String>,
    timeoutInSeconds: Int,
  ): ILockRequest {
    return WaitingLockRequest(
      context, senderId, senderName, generateInitialLockState(paths), timeoutInSeconds)
  }

  private fun generateInitialLockState(paths: List<String>): HashMap<String, InternalRequestLockResponse> {
    val initialLockState = HashMap<String, InternalRequestLockResponse>()
    // Canonicalising before toSet merges different spellings of one file, so "/a/./b" and "/a/b"
    // both become the single key "/a/b". Resolving a canonical path can throw IOException.
    paths.map { File(it).canonicalPath }.toSet().forEach { path ->
      val response = toInternalRequestLockResponse(tracker.isOwnedOrRequestedLock(path))
      initialLockState[path] = response
    }
    return initialLockState
  }

  private fun toInternalRequestLockResponse(status: LockStatus): InternalRequestLockResponse {
    return when (status) {
      LockStatus.OPEN -> InternalRequestLockResponse.GRANTED
      LockStatus.REQUESTED -> InternalRequestLockResponse.REJECTED_PENDING
      LockStatus.OWNED -> InternalRequestLockResponse.REJECTED_OWNED
    }
  }
}

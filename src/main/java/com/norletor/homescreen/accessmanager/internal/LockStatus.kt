/*
 * Three states a lock path can have, as the tracker reports them.
 */
package com.norletor.homescreen.accessmanager.internal

internal enum class LockStatus {
  OPEN,
  OWNED,
  REQUESTED,
}

/*
 * Stops an executor in two stages: an orderly shutdown that lets queued tasks finish, then
 * shutdownNow if they overrun the timeout.
 */
package com.norletor.homescreen.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceHelper {
  private static final String TAG = "ExecutorServiceHelper";

  public static void shutdownAndAwaitTermination(ExecutorService threadExecutor) {
    // Each wait stage gets 15 seconds, so the caller can block for up to 30 seconds.
    shutdownAndAwaitTermination(threadExecutor, 15, TimeUnit.SECONDS);
  }

  public static void shutdownAndAwaitTermination(
      ExecutorService threadExecutor, long timeout, TimeUnit timeUnit) {
    if (threadExecutor == null) {
      return;
    }
    threadExecutor.shutdown();
    try {
      boolean isTasksFinished = threadExecutor.awaitTermination(timeout, timeUnit);
      if (!isTasksFinished) {
        Log.d(TAG, "Thread executor terminating with unfinished tasks.");
        // shutdownNow interrupts running tasks; the second wait reuses the same timeout.
        threadExecutor.shutdownNow();
        isTasksFinished = threadExecutor.awaitTermination(timeout, timeUnit);
        if (!isTasksFinished) {
          Log.e(TAG, "Thread executor terminating with unfinished tasks.");
        }
      }
    } catch (InterruptedException ex) {
      threadExecutor.shutdownNow();
      // Restores the interrupt flag swallowed by the catch so callers still see it.
      Thread.currentThread().interrupt();
    }
  }
}

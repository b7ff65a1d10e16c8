/*
 * Lets callers run work on the UI thread, a background thread, or delayed.
 */
package com.norletor.homescreen;

public interface IThreadDispatcher {

    void runOnUiThread(Runnable runnable);

    void runOnBackgroundThread(Runnable runnable);

    void runOnUiThreadWithDelay(Runnable runnable, long delayInMillis);

}

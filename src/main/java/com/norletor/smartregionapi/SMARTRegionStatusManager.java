package com.norletor.smartregionapi;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * Implementation of status manager for regional service
 * 
 * Listeners are notified on the status handler once the status in the data
 * provider changes to ready.
 *
 */
public class SMARTRegionStatusManager implements IRegionStatusService {

	private static String TAG = "RegionStatusManager";

	private Context appContext = null;
	private Handler statusHandler = null;
	// Accessed on the handler thread
	private HashSet<IRegionStatusListener> statusListeners = null;

	/**
	 * Construct a new status manager for given context with the callbacks
	 * running on the given handler, or on the main looper if none is given.
	 * 
	 * @param appContext
	 * @param handlerForStatus
	 */
	public SMARTRegionStatusManager(Context appContext, Handler handlerForStatus) {
		this.appContext = appContext;
		// Without a handler, callbacks run on the main thread.
		this.statusHandler = (handlerForStatus != null) ? handlerForStatus : new Handler(Looper.getMainLooper());

		// The listener set and the observer exist only if the service is not ready at construction
		// time. Otherwise statusListeners stays null.
		if (!isServiceReady()) {
			this.statusListeners = new HashSet<IRegionStatusListener>();
			final ContentObserver statusObserver = new ContentObserver(statusHandler) {
				@Override
				public void onChange(boolean selfChange) {
					// Changes that do not reach the ready state keep the observer registered.
					if (isServiceReady()) {
						// notify change and stop observing
						appContext.getContentResolver().unregisterContentObserver(this);
						notifyReadyListeners();
					}
				}
			};
			// detect service ready event
			Uri targetUri = Uri.withAppendedPath(SMARTRegionManager.PROVIDER_URI, "status/");
			// With false for descendants, only changes to the exact status/ URI are observed.
			appContext.getContentResolver().registerContentObserver(targetUri, false, statusObserver);
		}
	}

	/**
	 * Convenience constructor, a Looper.getMainLooper() handler is
	 * used for callback message passing for client listeners.
	 *
	 * @param appContext to access
	 */
	public SMARTRegionStatusManager(Context appContext) {
		this(appContext, null);
	}

	/**
	 * Check if service is in ready state determined using the status variable
	 * 
	 * @return true if service has completed setup
	 */
	private boolean isServiceReady() {
		// A null status, for example when the provider is unreachable, counts as not ready.
		return SMARTRegionStatusManager.STATUS_READY
				.equals(SMARTRegionManager.querySingleValue(appContext, "status/", "STATUS"));
	}

	/**
	 * Notify all registered listeners that the service is ready, then drop them.
	 */
	private void notifyReadyListeners() {
		// After the first notification the set is null, so any later call does nothing.
		if (this.statusListeners != null) {
			for (IRegionStatusListener listener : statusListeners) {
				listener.onServiceReady();
			}
			this.statusListeners.clear();
			this.statusListeners = null;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Basic IRegionStatusService Implementation
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void registerStatusListener(final IRegionStatusListener listener) {
		// Posting keeps every access to statusListeners on the handler thread. The callback also
		// runs there, even when the service is already ready.
		statusHandler.post(new Runnable() {
			@Override
			public void run() {
				// call listener immediately or add as listener
				if (isServiceReady()) {
					listener.onServiceReady();
				} else if (statusListeners != null) {
					statusListeners.add(listener);
				}
			}
		});
	}

	@Override
	public void unregisterStatusListener(final IRegionStatusListener listener) {
		statusHandler.post(new Runnable() {
			@Override
			public void run() {
				// After notification the set is null, so removal does nothing.
				if (statusListeners != null) {
					statusListeners.remove(listener);
				}
			}
		});
	}

}

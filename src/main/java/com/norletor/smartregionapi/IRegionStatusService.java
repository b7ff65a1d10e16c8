package com.norletor.smartregionapi;

/**
 * Interface for monitoring region service state.
 *
 */
public interface IRegionStatusService {

	/**
	 * Values of the provider's STATUS column. Only STATUS_READY is tested, so any other value, or
	 * null, counts as not ready.
	 */
	public static final String STATUS_UNKNOWN = "unknown";
	public static final String STATUS_SETUP = "setup";
	public static final String STATUS_READY = "ready";

	/**
	 * Caller will be notified when the service is ready for use. If the service
	 * is already ready the callback function will be called right away on the
	 * status handler.
	 *
	 */
	public void registerStatusListener(IRegionStatusListener listener);

	/**
	 * Unregister a previously registered listener from the service
	 */
	public void unregisterStatusListener(IRegionStatusListener listener);

}

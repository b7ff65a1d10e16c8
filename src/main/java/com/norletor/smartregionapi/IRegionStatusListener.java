package com.norletor.smartregionapi;

/**
 * Listener call back interface to notify when the region service is ready for
 * use
 *
 */
public interface IRegionStatusListener {

	/**
	 * Callback when service has been initialized and setup
	 */
	public void onServiceReady();

}

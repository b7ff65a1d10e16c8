/*
 * Declares the callback that receives the three outcomes a region switch can report.
 */
package com.norletor.smartregionapi;

/**
 * Listener for the results of {@link IRegionSystemService#switchRegion(String, boolean)}
 */
public interface IRegionSwitchListener {

	/**
	 * What the region provider answers to a region switch, first at once and later through the
	 * listener.
	 */
	public enum RegionSwitchResult {
		SUCCESS,
		FAILED,
		FAILED_SECURITY_EXCEPTION
	}

	public void onRegionSwitchResult(RegionSwitchResult result);
}

/*
 * Declares the callback that receives the three outcomes a region mapping request can report.
 */
package com.norletor.smartregionapi;

/**
 * Listener for the results of {@link IRegionSystemService#requestRegionMapping()}
 */
public interface IRegionRequestListener {

	/**
	 * What the region provider answers to a mapping request, first at once and later through the
	 * listener.
	 */
	public enum RegionResponse {
		SUCCESS,
		FAILED,
		FAILED_SECURITY_EXCEPTION
	}

	public void onRegionMappingResult(RegionResponse response);
}

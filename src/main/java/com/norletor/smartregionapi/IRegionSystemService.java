package com.norletor.smartregionapi;

/**
 * Interface that exposes restricted system operations to change the region and
 * modify region mapping. Only for system applications.
 */
public interface IRegionSystemService extends IRegionService {
	
	/**
	 * Set listener for results of {@link IRegionSystemService#requestRegionMapping()}
	 */
	public void setRequestListener(IRegionRequestListener listener);
	
	/**
	 * Set listener for results of {@link IRegionSystemService#switchRegion(String, boolean)}
	 */
	public void setSwitchListener(IRegionSwitchListener listener);

	/**
	 * Get the region mapped to the given country code
	 */
	public String getRegionByCountry(String countryCode);

	/**
	 * Change the region that is stored for this device
	 * 
	 * @param regionCode
	 * @return
	 */
	@Deprecated
	public boolean changeRegion(String regionCode);
	
	/**
	 * Setup a region that is stored for this device, only use this during OOBE, use {@link IRegionSystemService#switchRegion(String, boolean)} after setup
	 * 
	 * @param regionCode
	 * @return
	 */
	public boolean setupRegion(String regionCode);
	 

	/**
	 * Make applications that hold region mapping reload and apply the
	 * new mapping settings.
	 */
	public boolean applyRegionMapping();

	/**
	 * Make applications that hold region data reload and apply the
	 * new region settings.
	 */
	public boolean applyRegion();

	/**
	 * Request an update of the region mapping.
	 */
	public IRegionRequestListener.RegionResponse requestRegionMapping();

	/**
	 * Switch the device to a new region.
	 */
	public IRegionSwitchListener.RegionSwitchResult switchRegion(String region, boolean isExplicitUserAction);
}

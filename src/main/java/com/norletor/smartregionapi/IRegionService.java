package com.norletor.smartregionapi;

import java.util.Map;

/**
 * Interface for communicating with regional mapping and configuration service
 */
public interface IRegionService {
	/**
	 * Global region code
	 */
	public static final String REGION_GLOBAL = "default";


	/**
	 * Region code compared as an exact string against what getRegion() returns. REGION_GLOBAL and
	 * DEFAULT_REGION hold the same value, "default".
	 */
	public static final String REGION_EU = "eu1";

	
	/**
	 * Service code for account management
	 */
	public static final String SERVICE_MYACCOUNT = "myaccount";

	/**
	 * ID service
	 */
	public static final String SERVICE_ID = "id";

	/**
	 * ID service, internal variant
	 */
	public static final String SERVICE_ID_INTERNAL = "id-internal";	
	
	/**
	 * Content service 
	 */
	public static final String SERVICE_CONTENT = "cs";

	/**
	 * Content portal service 
	 */
	public static final String SERVICE_PORTAL = "contentportal";

	/**
	 * CDN (Content Delivery Network) service 
	 */
	public static final String SERVICE_CDN = "cs-cdn";

	/** 
	 * Activation service 
	 */
	public static final String SERVICE_ACTIVATION = "activation";

	/**
	 * Each service code here is passed to getURL(), which appends it to the provider path. For
	 * example, SERVICE_CONTENT queries "url/cs".
	 */
	public static final String SERVICE_WDK = "wdk";

	public static final String SERVICE_CLASSLAB = "classlab";
	
	public static final String SERVICE_LAB = "lab";
	
	/**
	 * GeoGebra service
	 */
	public static final String SERVICE_GEOGEBRA = "GeoGebra";
	
	/**
	 * SLSO service
	 */
	public static final String SERVICE_SLSO = "slso";
	
	/**
	 * SWP service
	 */
	public static final String SERVICE_SWP = "swp";
	
	/**
	 * Entitlement service
	 */
	public static final String SERVICE_ENTITLEMENT = "entitlement";

	/**
	 * DataFlow service
	 */
	public static final String SERVICE_DATAFLOW = "dataflow";

	/**
	 * Mixpanel service 
	 */
	public static final String SERVICE_MIXPANEL = "mixpanel";

	/**
	 * Codes are appended to the path unchanged, so case matters as written, as in "GeoGebra".
	 */
	public static final String SERVICE_METRICS = "metrics";

	/**
	 * Downloads server
	 */
	public static final String SERVICE_DOWNLOADS = "downloads";

	/**
	 * Youtube service
	 */
	public static final String SERVICE_YOUTUBE = "youtube";

	/**
	 * Socorro service
	 */
	public static final String SERVICE_SOCORRO = "socorro";

	public static final String SERVICE_SCRAM = "scram";

	public static final String SERVICE_WMB = "wmb";

	public static final String SERVICE_SPU = "spu";

	/**
	 * Data proxy service
	 */
	public static final String SERVICE_DP_PROXY = "dp-proxy";

	public static final String SERVICE_BILLING = "billing";

	/**
	 * Default region
	 */
	public static final String DEFAULT_REGION = "default";
	/**
	 * Default subdomain
	 */
	public static final String DEFAULT_SUBDOMAIN = "prod";

	/**
	 * Subdomain codes as returned by getSubdomain(). DEFAULT_SUBDOMAIN holds the same value as
	 * SUBDOMAIN_PROD.
	 */
	public static final String SUBDOMAIN_PROD = "prod";
	public static final String SUBDOMAIN_UAT = "uat";
	public static final String SUBDOMAIN_PREPROD = "preprod";
	public static final String SUBDOMAIN_DEV = "dev";
	

	/**
	 * Get the url for a given service
	 */
	public String getURL( String cloudServiceName );
	
	/**
	 * Get current region of the app
	 */
	public String getRegion();
	
	/**
	 * Get map of region code to regional display name
	 */
	public Map<String,String> getRegionNames();
	
	/**
	 * Get current subdomain of the app
	 */
	public String getSubdomain();
}

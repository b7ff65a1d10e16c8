/*
 * Limits region changes and provider requests to callers that run as root or the system UID, or to
 * apps flagged as system apps, and forwards those calls to the region content provider. The
 * constructor runs this check before it creates the handler and messenger, so a non-system caller
 * gets a SecurityException and never gets an instance. Mapping fetches and region switches pass
 * the messenger to the provider only when the matching listener has been set on the handler. The
 * provider's returned string is then turned into a result enum. Provider failures come back as
 * false, null or a FAILED value instead of being thrown.
 */
package com.norletor.smartregionapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import com.norletor.smartregionapi.IPC.RegionRequestHandler;

/**
 * Implementation of the system api
 */
public class SMARTRegionSystemManager extends SMARTRegionManager implements IRegionSystemService {

	private static String TAG = SMARTRegionSystemManager.class.getSimpleName();

	private static final int ROOT_UID = 0;

	private static boolean isSystemApp(Context context) {
		boolean isSystemApp = false;
		// Inside a binder transaction this is the remote caller's UID; otherwise it is this
		// process's own UID. UID 0 and the system UID pass without a package lookup.
		int callingUid = Binder.getCallingUid();

		if (callingUid == ROOT_UID || callingUid == Process.SYSTEM_UID) {
			// always allow root and system user
			isSystemApp = true;
		} else {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
				// Only the FLAG_SYSTEM bit of this app's own package decides. If the lookup
				// throws, the result stays false.
				isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			} catch (Exception e) {
				Log.e(TAG, "App info not found: ", e);
			}
		}

		return isSystemApp;
	}

	/**
	 * Only system apps should be using system API's of the region manager.
	 *
	 * @param appContext to access system settings
	 * @throws SecurityException thrown if the current app is not a system app
	 */
	public SMARTRegionSystemManager(Context appContext) throws SecurityException {
		super(appContext);
		if (!isSystemApp(appContext)) {
			throw new SecurityException(TAG + ": system API is not allowed in non-system app");
		}
		// Listeners set later through setRequestListener and setSwitchListener are held by this
		// handler, which the messenger wraps.
		handler = new RegionRequestHandler();
		messenger = new Messenger(handler);
	}

	private RegionRequestHandler handler;

	/** Messenger passed to the provider for delivering results. */
	private Messenger messenger;

	@Override
	public void setRequestListener(IRegionRequestListener listener) {
		handler.setRequestListener(listener);
	}

	@Override
	public void setSwitchListener(IRegionSwitchListener listener) {
		handler.setSwitchListener(listener);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Basic IRegionSystemService Implementation
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public String getRegionByCountry(String countryCode) {
		// Returns null when the country has no mapped row, when the column is missing or when the
		// query fails.
		return querySingleValue(appContext, "country_region/" + countryCode, "REGION_CODE");
	}

	@Override
	@Deprecated
	public boolean changeRegion(String regionCode) {
		Log.w(TAG, "changeRegion is deprecated, please use setupRegion in OOBE or switchRegion after setup complete");
		// Behaves exactly like setupRegion apart from the warning.
		return setupRegion(regionCode);
	}
	
	@Override
	public boolean setupRegion(String regionCode) {
		// The region code travels as a path segment of an empty update. The result is true only if
		// the provider reports at least one changed row.
		return updateSingleValue("region/" + regionCode);
	}

	@Override
	public boolean applyRegionMapping() {
		try {
			return callMethodForResult("METHOD_RELOAD_MAPPING", null);
		} catch (SecurityException secex) {
			Log.e(TAG, "applyRegionMapping failed: " + secex);
			return false;
		}
	}

	@Override
	public boolean applyRegion() {
		try {
			return callMethodForResult("METHOD_RELOAD_REGION", null);
		} catch (SecurityException secex) {
			Log.e(TAG, "applyRegion failed: " + secex);
			return false;
		}
	}

	@Override
	public IRegionRequestListener.RegionResponse requestRegionMapping() {

		Bundle bundle = new Bundle();
		// Without a request listener no messenger is attached, so the provider has nowhere to
		// deliver later results.
		if (handler.hasRequestListener() && messenger != null) {
			bundle.putParcelable("RESULT_MESSENGER", messenger);
		}

		try {
			String requestResult = requestWithMethod("METHOD_FETCH_MAPPING", bundle, 
					"REQUEST_RESULT");
			// A missing result key gives null, so valueOf throws NullPointerException. An unknown
			// name makes it throw IllegalArgumentException. Both reach the generic catch and
			// become FAILED.
			return IRegionRequestListener.RegionResponse.valueOf(requestResult);
		} catch (SecurityException e) {
			Log.e(TAG, "requestRegionMapping failed: " + e);
			return IRegionRequestListener.RegionResponse.FAILED_SECURITY_EXCEPTION;
		} catch (Exception e) {
			Log.e(TAG, "requestRegionMapping failed: " + e);
			return IRegionRequestListener.RegionResponse.FAILED;
		}
	}

	@Override
	public IRegionSwitchListener.RegionSwitchResult switchRegion(String region, boolean isExplicitUserAction) {
		Bundle bundle = new Bundle();
		bundle.putString("REGION_PARAMETER", region);
		bundle.putBoolean("REGION_EXPLICIT_USER_ACTION_PARAMETER", isExplicitUserAction);
		// Same rule as for mapping requests, but keyed on the switch listener.
		if (handler.hasSwitchListener() && messenger != null) {
			bundle.putParcelable("RESULT_MESSENGER", messenger);
		}

		try {
			String requestResult = requestWithMethod("METHOD_SWITCH_REGION", bundle,
					"REGION_SWITCH_RESULT");
			// As with mapping requests, a null or unknown result string ends as FAILED through the
			// generic catch.
			return IRegionSwitchListener.RegionSwitchResult.valueOf(requestResult);
		} catch (SecurityException e) {
			Log.e(TAG, "switchRegion failed: " + e);
			return IRegionSwitchListener.RegionSwitchResult.FAILED_SECURITY_EXCEPTION;
		} catch (Exception e) {
			Log.e(TAG, "switchRegion failed: " + e);
			return IRegionSwitchListener.RegionSwitchResult.FAILED;
		}
	}
}

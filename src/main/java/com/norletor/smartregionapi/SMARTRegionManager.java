package com.norletor.smartregionapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * Implementation for getting per cloud service region information for clients
 *
 */
public class SMARTRegionManager implements IRegionService {

	private static String TAG = SMARTRegionManager.class.getSimpleName();

	/**
	 * URI for accessing region provider.
	 */
	static final Uri PROVIDER_URI = Uri.parse("content://com.norletor.smartregion.data.RegionProvider");

	protected Context appContext;

	/**
	 * Constructor for API wrapper for all app
	 */
	public SMARTRegionManager(Context presetContext) {
		// Only the application context is kept, so a long-lived manager does not hold on to an
		// Activity. A null context fails here.
		appContext = presetContext.getApplicationContext();
	}

	/**
	 * Create a connection, perform a query, and clean up local resources. Make
	 * sure that this query does not return large resultsets, just a single value
	 * or just a few.
	 * 
	 * @param appContext context used to access the data provider
	 * @param path       segment from URL Path
	 * @param columnName name of the column to query
	 * @return single value or null
	 */
	static String querySingleValue(Context appContext, String path, String columnName) {

		String result = null;
		Uri targetUri = Uri.withAppendedPath(SMARTRegionManager.PROVIDER_URI, path);
		Cursor querySingle = null;
		try {
			querySingle = appContext.getContentResolver().query(targetUri, null, null, null, null);
			// Only the first row is read. A null or empty cursor leaves the result null.
			if ((querySingle != null) && (querySingle.moveToFirst())) {
				int columnIndex = querySingle.getColumnIndex(columnName);
				// A missing column yields null instead of an exception.
				if (columnIndex > -1) {
					result = querySingle.getString(columnIndex);
				}
			}

		} catch (Exception e) {
			// Every provider failure is logged and turned into null, so callers cannot tell a
			// failed query from an absent value.
			Log.e(TAG, e.toString());
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (querySingle != null) {
				querySingle.close();
			}
		}
		return result;
	}

	/**
	 * Gets the list of REGION_CODE and REGION_NAME pairs for all the regions in the
	 * database.
	 * 
	 * @return Map of the region code to name
	 */
	protected Map<String, String> gelLocalizedRegions() {

		// LinkedHashMap keeps the provider's row order. If a region code repeats, the later row
		// overwrites the earlier name.
		Map<String, String> results = new LinkedHashMap<String, String>();
		Uri targetUri = Uri.withAppendedPath(SMARTRegionManager.PROVIDER_URI, "regions");
		Cursor queryRegions = null;
		try {
			queryRegions = appContext.getContentResolver().query(targetUri, null, null, null, null);
			if (queryRegions != null) {
				int codeIndex = queryRegions.getColumnIndex("REGION_CODE");
				int nameIndex = queryRegions.getColumnIndex("REGION_NAME");
				// If either column is missing, the map comes back empty instead of half filled.
				if ((codeIndex > -1) && (nameIndex > -1)) {
					while (queryRegions.moveToNext()) {
						results.put(queryRegions.getString(codeIndex), queryRegions.getString(nameIndex));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (queryRegions != null) {
				queryRegions.close();
			}
		}

		return results;
	}

	/**
	 * Do a single value update, to provoke a data provider side effect.
	 * 
	 * @param path
	 * @return true if the provider reported updated rows
	 */
	protected boolean updateSingleValue(String path) {
		boolean result = false;
		Uri targetUri = Uri.withAppendedPath(SMARTRegionManager.PROVIDER_URI, path);
		try {
			// The empty ContentValues carry nothing. The request is encoded entirely in the path,
			// and any count above zero counts as success.
			if (appContext.getContentResolver().update(targetUri, new ContentValues(), null, null) > 0) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Make request call and expect a return bundle
	 *
	 * @param methodName name of the ContentProvider method to call
	 * @param extras     input value (Bundle) to the call
	 * @throws SecurityException
	 * @return the bundle (or null)
	 */
	private Bundle callMethod(String methodName, Bundle extras) throws SecurityException {

		// A SecurityException is rethrown so callers can report a permission failure separately.
		// Every other failure becomes null.
		try {
			Bundle data = appContext.getContentResolver().call(PROVIDER_URI, methodName, null, extras);
			return data;
		} catch (SecurityException e) {
			// SecurityException is passed on to the caller
			throw e;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Make request call which expects a boolean return value
	 * 
	 * @param methodName
	 * @param extras
	 * @return result extracted from bundle.getBoolean("CALL_RESULT") (or return
	 *         false)
	 */
	protected boolean callMethodForResult(String methodName, Bundle extras) throws SecurityException {
		Bundle data = callMethod(methodName, extras);
		// A missing CALL_RESULT key and a failed call both read as false.
		if ((data != null) && (data.containsKey("CALL_RESULT"))) {
			return data.getBoolean("CALL_RESULT");
		}
		return false;
	}

	/**
	 * Make request call which expects return value in string
	 * 
	 * @param methodName
	 * @param extras
	 * @param valueKey
	 * @return string extracted from data.getString(valueKey) (null if key not found)
	 */
	protected String requestWithMethod(String methodName,Bundle extras,String valueKey) throws SecurityException {
		Bundle data = callMethod(methodName, extras);
		// A missing key gives null. Callers that parse the result must handle it.
		if ((data != null) && (data.containsKey(valueKey))) {
			return data.getString(valueKey);
		}
		return null;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Basic IRegionService Implementation
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public String getURL(String cloudServiceName) {
		// A null service name turns into the path "url/null".
		String value = querySingleValue(appContext, "url/" + cloudServiceName, "URL");
		if (TextUtils.isEmpty(value)) {
			// The empty value is only logged. Callers still receive the null or empty string.
			Log.w(TAG, "Empty URL was provided for " + cloudServiceName);
		}
		return value;
	}

	@Override
	public String getRegion() {
		return querySingleValue(appContext, "region/", "REGION_CODE");
	}

	@Override
	public Map<String, String> getRegionNames() {
		return gelLocalizedRegions();
	}

	@Override
	public String getSubdomain() {
		return querySingleValue(appContext, "subdomain/", "SUBDOMAIN_CODE");
	}

}

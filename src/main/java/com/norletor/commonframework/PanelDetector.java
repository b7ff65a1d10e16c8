package com.norletor.commonframework;

import android.content.Context;
import android.os.IBinder;
import android.os.ISMARTSettingsBSqService;
import android.os.ISMARTSettingsService;
import android.os.RemoteException;

/**
 * The PanelDetector class is used to discover which type of interactive panel
 * SMART Product Drivers is installed on.
 * 
 */
public final class PanelDetector {
	/*
	 * The value of UNKNOWN is: 0
	 */
	/**
	 * Current panel type is Unknown.
	 */
	public static final int UNKNOWN = 0;

	/*
	 * The string value of PANEL_GEN5 is: "Gen5"
	 */
	public static final String PANEL_GEN5 = SMARTBoardSettings.DEV_TYPE_GEN5;

	/**
	 * Gets the type of interactive panel that SMART Product Drivers is running on.
	 * 
	 * @param context
	 *            The Context to use.
	 * @return The device type reported by the settings service, or "Gen5"
	 *         if the service is unavailable or the call fails.
	 */
	public static String getPanelType(Context context) {
		// Same service name that SMARTBoardSettings.create uses.
		IBinder service = (IBinder) context
				.getSystemService("SMARTSettingsBSqService");
		ISMARTSettingsBSqService ss = ISMARTSettingsBSqService.Stub
				.asInterface(service);
		// If ss is null or the call throws, the method returns "Gen5".
		if (ss != null) {
			try {
				return ss.getDeviceType();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Must stay equal to PANEL_GEN5 and SMARTBoardSettings.DEV_TYPE_GEN5.
		return "Gen5";
	}

	/**
	 * Get current SMART board model
	 * @param context
	 *            The Context to use.
	 * @return The board model, or 0 if the service is unavailable or the call fails.
	 */
	public static int getCurrentBoardModel(Context context) {
		// Different service from getPanelType. Here the binder itself is null-checked before
		// asInterface.
		IBinder service = (IBinder) context
				.getSystemService("SMARTSettingsService");
		if (service != null) {
			try {
				return ISMARTSettingsService.Stub.asInterface(service).getBoardModel();

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
		// A failure returns 0, the same value as UNKNOWN.
		return 0;

	}

}

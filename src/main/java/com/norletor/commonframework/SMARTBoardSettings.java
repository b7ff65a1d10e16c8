/*
 * Wraps the ISMARTSettingsBSqService binder for reading and writing board settings. create looks
 * the service up by name and returns null when it is absent, so an instance built there always
 * holds a service. Each call forwards to the service and logs a RemoteException instead of
 * throwing it, returning N/A, null, a default or 0. Setting listeners subclass
 * OnSettingChangedListener, which unpacks each SettingsMessage into a key and value before calling
 * the subclass.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.IBinder;
import android.os.IOnSettingChangedListener;
import android.os.ISMARTSettingsBSqService;
import android.os.RemoteException;
import android.os.SettingsMessage;
import android.util.Log;

/**
 * Class to get system settings information
 */
public final class SMARTBoardSettings {

	/**
	 * Set once in the constructor; create passes only a non-null service, while a direct
	 * constructor call leaves that to the caller.
	 */
	private final ISMARTSettingsBSqService mService;

	public static final String DEV_TYPE_GEN5 = "Gen5";

	/**
	 * Compared against getDeviceType results, as isBsqPanelType does for BSq.
	 */
	public static final String DEV_TYPE_BSQ 	= "BSq";
	public static final String DEV_TYPE_MX 		= "MX";
	
	public static final String DEV_TYPE_UNKNOWN = "Unknown";
	public static final String DEV_TYPE_NA 		= "N/A";

	public static final String SYSINFO_BOARD_MODEL = "SMART_SYSINFO_BOARD_MODEL";
	public static final String SYSINFO_BOARD_PRODUCT_ID = "SMART_SYSINFO_BOARD_PRODUCT_ID";

	/** Request to update BSq settings with default value. */
	public static final String SYSINFO_BOARD_SET_DEFAULT_REQ = "SMART_SYSINFO_BOARD_SET_DEFAULT_REQ";
	public static final String SYSINFO_SCALER_MAC_ADDR = "SMART_SYSINFO_SCALER_MAC_ADDR";
	public static final String SYSINFO_SCALER_IP_ADDR = "SMART_SYSINFO_SCALER_IP_ADDR";
	public static final String SYSINFO_SCALER_VERSION = "SMART_SYSINFO_SCALER_VERSION";
	public static final String SYSINFO_UPDATE_REQ = "SMART_SYSINFO_UPDATE_REQ";
	public static final String SYSINFO_MCU_VERSION = "SMART_SYSINFO_MCU_VERSION";
	public static final String SYSINFO_TOUCH_CONTROLLER_VERSION = "SMART_SYSINFO_TOUCH_CONTROLLER_VERSION";
	public static final String SYSINFO_PENTRAY_VERSION = "SMART_SYSINFO_PENTRAY_VERSION";

	public static final String SYSINFO_SCALER_LIC_OPEN_SRC = "SMART_SYSINFO_SCALER_LIC_OPEN_SRC";
	public static final String SYSINFO_SCALER_LIC_IP = "SMART_SYSINFO_SCALER_LIC_IP";

	public static final String SYSINFO_SETTINGS_OOBE_REPORT = "SETTINGS_OOBE_REPORT";

	public static final String SYSINFO_SETTINGS_OOBE_HANDOFF = "SETTINGS_OOBE_HANDOFF";

	private static final String TAG = "SMARTBoardSettings";

	public SMARTBoardSettings(ISMARTSettingsBSqService service) {
		mService = service;
	}

	/**
	 * @return The device type reported by the service, or {@link #DEV_TYPE_NA} if the call fails.
	 */
	public String getDeviceType() {
		try {
			return mService.getDeviceType();
		} catch (RemoteException e) {
			Log.e(TAG, "Failed get get device type: ", e);
			return DEV_TYPE_NA;
		}
	}

	public int getBoardPid() {
		// Gives 0 when the option is missing, its value is null or the call fails, because
		// getOption returns null in each case.
		Integer value = (Integer) getOption(SYSINFO_BOARD_PRODUCT_ID);
		return value != null ? value : 0;
	}

	public String getBoardModel() {
		return (String) getOption(SYSINFO_BOARD_MODEL);
	}

	/**
	 * Returns the option value, or {@code defValue} if it is missing or the call fails.
	 */
	public Object getOption(String key, Object defValue) {
		try {
			SettingsMessage msg = mService.getOption(key);
			// A message whose value is null counts as missing, so a present key with a null value
			// also yields defValue, while the one-argument overload returns null.
			if (msg != null && msg.getObject() != null) {
				return msg.getObject();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Failed get option object for key: " + key, e);
		}
		return defValue;
	}

	public Object getOption(String key) {
		try {
			SettingsMessage msg = mService.getOption(key);
			// Returns the message value even when it is null; null also covers no message and a
			// failed call.
			if (msg != null ) {
				return msg.getObject();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Failed get option object for key: " + key, e);
		}
		return null;
	}

	public void setOption(String key, String value) {
		try {
			SettingsMessage msg = new SettingsMessage(key, value);
			mService.setOption(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "Failed set option for key: " + key, e);
		}
	}

	public void setOption(String key, boolean value) {
		try {
			SettingsMessage msg = new SettingsMessage(key, value);
			mService.setOption(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "Failed set option for key: " + key, e);
		}
	}

	/**
	 * Request to update BSq settings with default value.
	 */
	public void requestDefaultBoardPid() {
		try {
			// Sends the request key with the int value 0.
			mService.setOption(new SettingsMessage(SMARTBoardSettings.SYSINFO_BOARD_SET_DEFAULT_REQ, 0));
		} catch (RemoteException e) {
			Log.e(TAG, "Failed requestDefaultBoardPid: ", e);
		}
	}

	public void subscribe(OnSettingChangedListener cb) {
		try {
			// The listener is itself a Binder stub, so the service can call it back from another
			// process; pass the same instance to unsubscribe.
			mService.registerListener(cb);
		} catch (RemoteException e) {
			Log.e(TAG, "Failed subscribe: ", e);
		}
	}

	public void unsubscribe(OnSettingChangedListener cb) {
		try {
			mService.unregisterListener(cb);
		} catch (RemoteException e) {
			Log.e(TAG, "Failed unsubscribe: ", e);
		}
	}

	/**
	 * @return A settings instance, or null if the settings service is unavailable.
	 */
	public static SMARTBoardSettings create(Context context) {
		SMARTBoardSettings result = null;
		// Looks up the binder by service name; asInterface gives null when none is found, which
		// leaves result null.
		ISMARTSettingsBSqService service = ISMARTSettingsBSqService.Stub
				.asInterface((IBinder) context
						.getSystemService("SMARTSettingsBSqService"));
		if (service != null) {
			result = new SMARTBoardSettings(service);
		}
		return result;
	}

	public static boolean isBsqPanelType(Context context) {
		SMARTBoardSettings instance = SMARTBoardSettings.create(context);
		// Calling equals on the constant copes with a null device type, and the check is false
		// when there is no service or the call fails and returns N/A.
		return instance != null && DEV_TYPE_BSQ.equals(instance.getDeviceType());
	}

	public static abstract class OnSettingChangedListener extends
			IOnSettingChangedListener.Stub {
		public abstract void onSettingChanged(String key, Object value);

		@Override
		public final void onChanged(SettingsMessage msg) throws RemoteException {
			// Messages without a key are dropped; the value passed on may be null.
			if (msg != null && msg.getKey() != null)
				onSettingChanged(msg.getKey(), msg.getObject());
		}
	}
}

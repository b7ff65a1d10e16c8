/*
 * Runs on the main looper, so both listeners are called on the main thread whichever thread sent
 * the message. The setters only replace the fields, so a result that arrives while no listener is
 * set is dropped.
 */
package com.norletor.smartregionapi.IPC;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norletor.smartregionapi.IRegionRequestListener;
import com.norletor.smartregionapi.IRegionSwitchListener;

/**
 * Receives the region provider's later results through the "RESULT_MESSENGER" it was given: a
 * message whose data holds "REQUEST_RESULT" (a mapping request) or "REGION_SWITCH_RESULT" (a
 * region switch) with the result's name, passed on to the listener that is set.
 */
public class RegionRequestHandler extends Handler {
	private IRegionRequestListener requestListener;
	private IRegionSwitchListener switchListener;

	public RegionRequestHandler() {
		super(Looper.getMainLooper());
	}

	public void setRequestListener(IRegionRequestListener listener) {
		requestListener = listener;
	}

	public void setSwitchListener(IRegionSwitchListener listener) {
		switchListener = listener;
	}

	public boolean hasRequestListener() {
		return requestListener != null;
	}

	public boolean hasSwitchListener() {
		return switchListener != null;
	}

	@Override
	public void handleMessage(Message msg) {
		// Both keys are read from one message, so a single message may carry both results, and
		// each result goes to its own listener.
		String request = msg.getData().getString("REQUEST_RESULT");
		String regionSwitch = msg.getData().getString("REGION_SWITCH_RESULT");
		if (request != null && requestListener != null) {
			// valueOf needs the exact name of a constant, for example "FAILED". Any other string
			// throws IllegalArgumentException on the main thread.
			requestListener.onRegionMappingResult(IRegionRequestListener.RegionResponse.valueOf(request));
		}
		if (regionSwitch != null && switchListener != null) {
			switchListener.onRegionSwitchResult(IRegionSwitchListener.RegionSwitchResult.valueOf(regionSwitch));
		}
	}
}

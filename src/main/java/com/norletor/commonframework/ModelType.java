/*
 * Lists board models with fixed integer codes and groups them into platform families; the pen
 * checks read hardware flags through Hardware.boolValue, with a per-model fallback passed through
 * Legacy.fallback.
 */
package com.norletor.commonframework;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public enum ModelType {
	Unknown(-1), AM30(0), AM40(1), AM50(2), iQH811(3), iQV811(4), HM2K(5), BSQ(6), iQM995(7);
	
	private final int value;
	
	private ModelType(int value) {
		this.value = value;
	}
	
	public int asInteger() {
		return value;
	}

	public boolean isPlatform811() {
		return this == iQH811 || this == iQV811;
	}

	public boolean isPlatform995() {
		return this == iQM995;
	}

	public boolean isScalerBoard() {
		return isPlatform811() || isPlatform995();
	}

	public boolean isAMx() {
		return this == AM30 || this == AM40	|| this == AM50;
	}
	
	public boolean hasSmartPentray() {
		// The fallback passed here is true for every model except iQV811.
		return Hardware.boolValue("touchscreen.has_smart_pentray", Legacy.fallback(this != iQV811));
	}
	
	public boolean hasSmartPen() {
		// Unlike the pen tray check, the fallback is false for every model.
		return Hardware.boolValue("touchscreen.has_smart_pen", Legacy.fallback(false));
	}
}

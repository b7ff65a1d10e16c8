/*
 * A mutable RGBA color held as four public floats. copyFrom overwrites them from another instance
 * and leaves them untouched on null, so copy(null) gives all zeros.
 */
package com.norletor.bindings.smartgraphictypes;

public class ColorF {
	
	public float red;
	public float green;
	public float blue;
	public float alpha;
	
	public void copyFrom(ColorF cf) {
		if ( cf != null) {
			red = cf.red;
			green = cf.green;
			blue = cf.blue;
			alpha = cf.alpha;
		}
	}
	
	public static ColorF copy(ColorF cf) {
		ColorF result = new ColorF();
		result.copyFrom(cf);
		return result;
	}
}

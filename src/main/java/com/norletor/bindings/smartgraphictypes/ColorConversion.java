/*
 * Unpacks a 32-bit ARGB int into a ColorF of floats from 0 to 1. Bits 24–31 hold alpha, 16–23 red,
 * 8–15 green and 0–7 blue, and each byte is divided by 255.
 */
package com.norletor.bindings.smartgraphictypes;

public class ColorConversion {
	
	private static float red(int color) {
    	// The mask drops the high bits the shift carries along, so 0xff336699 gives 0x33 = 51, and
    	// 51/255 = 0.2.
    	return ((color >> 16)&0xff) / 255.0f;
	}

	private static float green(int color) {
    	return ((color >> 8)&0xff) / 255.0f;
	}
	
	private static float blue(int color) {
		return (color & 0xff) / 255.0f;
	}
	
	private static float alpha(int color) {
		return ((color >> 24)&0xff) / 255.0f;
	}

	public static ColorF parseColorToFloats(int colorInt) {
		ColorF result = new ColorF();
		result.red = red(colorInt);
		result.green = green(colorInt);
		result.blue = blue(colorInt);
		result.alpha = alpha(colorInt);
		return result;
	}
	
	/**
	 * Bits 24–31 of colorInt are ignored here and alpha is taken as a 0–255 value instead, so 128
	 * gives about 0.502.
	 */
	public static ColorF parseColorToFloats(int colorInt, int alpha) {
		ColorF result = new ColorF();
		result.red = red(colorInt);
		result.green = green(colorInt);
		result.blue = blue(colorInt);
		result.alpha = alpha/255.0f;
		return result;
	}
}

/*
 * Wraps an Android MotionEvent.PointerProperties and reads extended tool data by reflection on
 * fields that the platform class may declare. That data is the extended tool type, the preferred
 * color index, and a ToolSense built from vendor id, product id and a byte blob. The static block
 * resolves each field once and leaves it null when absent. Getters return Unknown or null when a
 * field is missing or a read throws. getToolSense copies the blob into a new array and passes it
 * to the ToolSense owned by this wrapper.
 */
package com.norletor.boardtoolid;

import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class PointerProperties {

	static Field preferredToolColorIndexField;
	static Field toolVendorIdField;
	static Field toolProductIdField;
	static Field toolBlobField;

	static Field extendedToolTypeField;

	// Look up the hidden extended fields of MotionEvent.PointerProperties, if the platform has them
	static {
		try {
			extendedToolTypeField = MotionEvent.PointerProperties.class.getDeclaredField("extendedToolType");
			extendedToolTypeField.setAccessible(true);
		} catch (NoSuchFieldException ex) {
		}
		try {
			preferredToolColorIndexField = MotionEvent.PointerProperties.class.getDeclaredField("preferredToolColorIndex");
			preferredToolColorIndexField.setAccessible(true);
		} catch (NoSuchFieldException ex) {
		}
		try {
			toolVendorIdField = MotionEvent.PointerProperties.class.getDeclaredField("toolVendorId");
			toolVendorIdField.setAccessible(true);
		} catch (NoSuchFieldException ex) {
		}
		try {
			toolProductIdField = MotionEvent.PointerProperties.class.getDeclaredField("toolProductId");
			toolProductIdField.setAccessible(true);
		} catch (NoSuchFieldException ex) {
		}
		try {
			toolBlobField = MotionEvent.PointerProperties.class.getDeclaredField("toolBlob");
			// The field is kept only when declared as byte[]. Any other type leaves it null, and
			// then getToolSense always returns null.
			if (toolBlobField.getType() == byte[].class) {
				toolBlobField.setAccessible(true);
			} else {
				toolBlobField = null;
			}
		} catch (NoSuchFieldException ex) {
		}
	}

	MotionEvent.PointerProperties motionEventPointerProperties;
	/**
	 * The same object is reinitialised and returned by every getToolSense call, so a result held
	 * from an earlier call changes on the next one.
	 */
	ToolSense toolSense;

	public PointerProperties(MotionEvent.PointerProperties motionEventPointerProperties) {
		this.motionEventPointerProperties = motionEventPointerProperties;
		toolSense = new ToolSense();
	}

	public ToolType getExtendedToolType() {
		if (extendedToolTypeField == null) {
			return ToolType.Unknown;
		}
		try {
			int toolTypeInt = extendedToolTypeField.getInt(motionEventPointerProperties);
			return ToolType.parseInt(toolTypeInt);
		} catch (Exception ex) {
		}
		return ToolType.Unknown;
	}

	public PreferredToolColorIndex getPreferredToolColorIndex() {
		if (preferredToolColorIndexField == null) {
			return PreferredToolColorIndex.Unknown;
		}

		try {
			int prefTCIInt = preferredToolColorIndexField.getInt(motionEventPointerProperties);
			return PreferredToolColorIndex.parseInt(prefTCIInt);
		} catch (Exception ex) {
		}
		return PreferredToolColorIndex.Unknown;
	}

	public ToolSense getToolSense() {
		// If any of the three fields is absent, no ToolSense is built.
		if (toolVendorIdField == null || toolProductIdField == null || toolBlobField == null) {
			return null;
		}

		byte[] buf = getToolBlob();
		// A null buf covers a missing blob field, a null blob and a zero-length blob alike.
		if (buf == null) {
			return null;
		}

		try {
			toolSense.init(toolVendorIdField.getInt(motionEventPointerProperties), toolProductIdField.getInt(motionEventPointerProperties), buf);
			return toolSense;
		} catch (Exception ex) {
		}

		return null;
	}

	private int getToolBlobLength() {
		if (toolBlobField == null) {
			return 0;
		}
		try {
			Object toolBlob = toolBlobField.get(motionEventPointerProperties);
			return toolBlob == null ? 0 : Array.getLength(toolBlob);
		} catch (Exception ex) {
		}
		return 0;
	}

	private byte[] getToolBlob() {
		int length = getToolBlobLength();
		if (length <= 0) {
			return null;
		}

		byte[] buf = new byte[length];
		// If the blob's length no longer matches buf when copied, copyToolBlob copies nothing and
		// buf is returned zero-filled.
		copyToolBlob(buf);

		return buf;
	}

	private int copyToolBlob(byte[] dest) {
		if (toolBlobField == null) {
			return 0;
		}
		try {
			Object toolBlob = toolBlobField.get(motionEventPointerProperties);
			if (toolBlob == null) {
				return 0;
			}

			int length = Array.getLength(toolBlob);
			// The lengths must match exactly, so dest has to be sized from getToolBlobLength. A
			// return of 0 means nothing was copied.
			if (length != dest.length) {
				return 0;
			}

			for (int i = 0; i < length; ++i) {
				dest[i] = Array.getByte(toolBlob, i);
			}

			return length;
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * The serial number accessors return fixed values: null, 0 bytes copied and length 0.
	 */
	public byte[] getSerialNumber() {
		return null;
	}

	public int copySerialNumber(byte[] dest) {
		return 0;
	}

	public int getSerialNumberLength() {
		return 0;
	}
}

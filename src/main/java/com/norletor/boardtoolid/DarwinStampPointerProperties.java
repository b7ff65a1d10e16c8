/*
 * Reads tool identity values from an Android MotionEvent.PointerProperties by reflection on fields
 * that the platform class may or may not declare. The static block looks each field up once per
 * class load and makes it accessible, and a field that is absent stays null. Each getter reads its
 * field from the wrapped object. When the field is missing or the read throws, it falls back to a
 * sentinel: -1 for vendor, product and serial, and PreferredToolColorIndex.Unknown's value for the
 * model id.
 */
package com.norletor.boardtoolid;

import android.view.MotionEvent;

import java.lang.reflect.Field;

public class DarwinStampPointerProperties {

	static Field preferredToolColorIndexField;
	static Field toolVendorIdField;
	static Field toolProductIdField;
	static Field toolSerialNumberField;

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
			toolSerialNumberField = MotionEvent.PointerProperties.class.getDeclaredField("toolSerialNumber");
                  toolSerialNumberField.setAccessible(true);
		} catch (NoSuchFieldException ex) {
		}
	}

	/**
	 * Every getter reads from this instance. If it is null, each reflective read throws, the
	 * exception is caught and the getter returns its fallback.
	 */
	MotionEvent.PointerProperties motionEventPointerProperties;

	public DarwinStampPointerProperties(MotionEvent.PointerProperties motionEventPointerProperties) {
		this.motionEventPointerProperties = motionEventPointerProperties;
	}

  
        /**
         * Returns the preferredToolColorIndex field as a raw int rather than a parsed
         * PreferredToolColorIndex.
         */
        public int getModelId() {
           
            if (preferredToolColorIndexField == null) {
              return PreferredToolColorIndex.Unknown.getValue();
            }
            
            try {
              return preferredToolColorIndexField.getInt(motionEventPointerProperties);
            } catch(Exception e) { }

            return PreferredToolColorIndex.Unknown.getValue();
        }

	public int getToolVendorId() {
          
		if (toolVendorIdField == null) {
			return -1;
		}

		try {
			return toolVendorIdField.getInt(motionEventPointerProperties);
		} catch (Exception ex) {}

		return -1;
	}

	public int getToolProductId() {
		if (toolProductIdField == null) {
			return -1;
		}

		try {
			return toolProductIdField.getInt(motionEventPointerProperties);
		} catch (Exception ex) {}

		return -1;
	}
        
        public long getToolSerialNumber() {
		if (toolSerialNumberField == null) {
			return -1;
		}

		try {
			// getLong widens an int field, so the serial can be read whether the platform declares
			// it as int or long.
			return toolSerialNumberField.getLong(motionEventPointerProperties);
		} catch (Exception ex) { }

		return -1;
        }
}

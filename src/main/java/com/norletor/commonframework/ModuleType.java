/*
 * Lists panel module types with integer codes and makes them Parcelable so they can cross Binder
 * calls: writeToParcel sends only the code, and CREATOR maps a code back to a constant by scanning
 * values().
 */
package com.norletor.commonframework;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleType implements Parcelable { 
	Unknown(-1), 

	Legacy(0), 
	
	/**
	 * Education panels modules.
	 */
	Education(1), 
	
	/**
	 * Enterprise panel module.
	 */
	Enterprise(2);
	
	private final int value;
	
	ModuleType(int value) {
		this.value = value;
	}
	
	public int asInteger() {
		return value;
	}
	
	/**
     * Implement the Parcelable interface
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Implement the Parcelable interface
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Only the integer code is written, so a reader must know the same codes to decode it.
        dest.writeInt(value);
    }

    /**
     * Implement the Parcelable interface
     */
    public static final Parcelable.Creator<ModuleType> CREATOR = new Parcelable.Creator<ModuleType>() {

        public ModuleType createFromParcel(Parcel source) {
			int value = source.readInt();
			for(ModuleType type : values()) {				
				if(type.asInteger() == value)
					return type;
			}
			// A code with no matching constant, such as 7, decodes as Unknown rather than failing.
			return Unknown;    		
    	}

    	public ModuleType[] newArray(int size) {
    		return new ModuleType[size];
    	}
     };
}

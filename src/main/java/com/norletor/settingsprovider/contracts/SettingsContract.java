package com.norletor.settingsprovider.contracts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface SettingsContract
{
	/**
	 * This has the same column name, "id", as COLUMN_SETTINGS_ID.
	 */
	public static final String COLUMN_OPTION_ID = "id";

	public static final String COLUMN_SETTINGS_CATEGORY = "category";
	public static final String COLUMN_SETTINGS_ID = "id";
    public static final String COLUMN_SETTINGS_TYPE = "type";
    public static final String COLUMN_SETTINGS_VALUE = "value";
    public static final String COLUMN_SETTINGS_DISPLAY_TYPE = "displayType";
    public static final String COLUMN_SETTINGS_NAME = "name";
    public static final String COLUMN_SETTINGS_HEADER_TEXT = "header";
    public static final String COLUMN_SETTINGS_FOOTER_TEXT = "footer";
    public static final String COLUMN_SETTINGS_SUMMARY = "summary";
    public static final String COLUMN_SETTINGS_ICON = "iconDrawable";
    public static final String COLUMN_SETTINGS_LOCKDOWN_BEHAVIOR = "lockdownBehavior";
    public static final String COLUMN_SETTINGS_FLAGS = "flags";

    /**
     * Each value is a single bit (1, 2, 4, 8), so any mix of flags packs into one int.
     */
    public enum FieldFlag
	{
		Disabled(1),                   // This updateable field is disabled. The user cannot modify it 
		RequiresValidation(2),         // This updateable field should be validated with the corresponding
		                               // SENSOR_SETTING_VALIDATION call when returning focus to the settings app
		Invisible(4),                  // This field should not be visible to the user. This also implies Disabled. 
		Warning(8);                    // This field contains a warning message.

		private final int value;
		FieldFlag(int value){ this.value = value; }
		public int toInteger(){ return this.value; }
		/**
		 * An empty collection gives 0. For example, {Disabled, Warning} encodes to 9.
		 */
		public static int encode(Collection<FieldFlag> flags){
			int i = 0;
			for (FieldFlag f : flags){
				i = i | f.toInteger();
			}
			return i;
		}
		/**
		 * This matches one exact value only, so a combined value such as 5 returns null.
		 */
		public FieldFlag flagFromBit(int i){
			for (FieldFlag f : FieldFlag.values()){
				if (f.value == i)
					return f;
			}
			return null;
		}
		/**
		 * decode(9) gives [Disabled, Warning]. Bits above 8 are dropped. Decoding Invisible does
		 * not add Disabled; any implied flag must be handled by the reader.
		 */
		public static FieldFlag[] decode(int i){
			List<FieldFlag> items = new ArrayList<FieldFlag>();
			for (FieldFlag f : FieldFlag.values()){
				if (0 != (i & f.toInteger()))
					items.add (f);
			}
			return items.toArray(new FieldFlag[items.size()]);
		}
	}

}

/*
 * Names the columns of a provider row and packs provider flags into one integer: encode ORs each
 * flag's bit together, and decode tests each bit back out.
 */
package com.norletor.settingsprovider.contracts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface ProviderContract
{
    public static final String COLUMN_PROVIDER_IDENTIFIER = "SMARTSettingsProviderIdentifier";
    public static final String COLUMN_PROVIDER_CATEGORY_ID = "CategoryID";
    public static final String COLUMN_PROVIDER_CATEGORY_DISPLAY_NAME = "CategoryDisplayName";
    public static final String COLUMN_PROVIDER_LOCALIZED_NAME = "ProviderDescription";
    public static final String COLUMN_PROVIDER_DISPLAY_FRAGMENT = "ProviderDisplayFragment";
    public static final String COLUMN_PROVIDER_ICON_RESOURCE = "ProviderIconResource";
    public static final String COLUMN_PROVIDER_PRIORITY_IN_CATEGORY = "PriorityInCategory";
    public static final String COLUMN_PROVIDER_LOCKDOWN_BEHAVIOR = "ProviderLockdownBehavior";
    public static final String COLUMN_PROVIDER_KNIFE_SWITCH_SETTING = "KnifeSwitchSetting";    
    public static final String COLUMN_PROVIDER_FLAGS = "ProviderFlags";

    public enum ProviderFlag
	{
		/**
		 * Each value is its own bit, so flags ORed together stay separable.
		 */
		Hidden(1),
		Disabled(2);
		
		private final int value;
		ProviderFlag(int value){ this.value = value; }
		public int toInteger(){ return this.value; }
		/**
		 * A null array gives 0, and a repeated flag adds nothing because OR ignores a bit already
		 * set, so Hidden, Disabled gives 1 | 2 = 3.
		 */
		public static int encode(ProviderFlag... flags){
			if (flags == null)
				return 0;
			
			int i = 0;
			for (ProviderFlag f : flags){
				i = i | f.toInteger();
			}
			return i;
		}
		public static int encode(Collection<ProviderFlag> flags){
			int i = 0;
			for (ProviderFlag f : flags){
				i = i | f.toInteger();
			}
			return i;
		}
		/**
		 * Matches one exact value only, so a combined value such as 3 returns null.
		 */
		public ProviderFlag flagFromBit(int i){
			for (ProviderFlag f : ProviderFlag.values()){
				if (f.value == i)
					return f;
			}
			return null;
		}
		/**
		 * Bits that belong to no flag are dropped, so 3 decodes to Hidden then Disabled in
		 * declaration order and 4 decodes to an empty array.
		 */
		public static ProviderFlag[] decode(int i){
			List<ProviderFlag> items = new ArrayList<ProviderFlag>();
			for (ProviderFlag f : ProviderFlag.values()){
				if (0 != (i & f.toInteger()))
					items.add (f);
			}
			return items.toArray(new ProviderFlag[items.size()]);
		}
	}

}

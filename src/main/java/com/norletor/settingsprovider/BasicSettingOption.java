/*
 * A setting option whose display text is kept under the "displayValue" string key. Each
 * constructor except the extras one fills that key, and getValue and toString read it back.
 */
package com.norletor.settingsprovider;

import android.content.Context;

import java.util.Map;

/**
 * Define the value of a setting option.
 */
public class BasicSettingOption extends SettingsExtendedOption {

    public BasicSettingOption(String id) {
        super(id);
        // With no separate text, the ID itself becomes the display text.
        super.setString("displayValue", id);
    }

    public BasicSettingOption(Context context, String id, int resID) {
        super(id);
        super.setString("displayValue", context.getResources().getString(resID));
    }

    public BasicSettingOption(String id, Object value) {
        super(id);
        // value must be non-null; for example, an Integer 5 is shown as "5".
        super.setString("displayValue", value.toString());
    }

    public String getValue() {
        return getString("displayValue");
    }

    public BasicSettingOption(String id, Map<String, Object> extras) {
        super(id, extras);
    }

    @Override
    public String toString() {
        return "Option [" + getID() + "] --> [" + getValue() + "]";
    }
}

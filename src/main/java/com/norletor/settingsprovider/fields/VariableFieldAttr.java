package com.norletor.settingsprovider.fields;

import java.util.HashMap;

/**
 * Attributes of a variable field, each identified by its suffix string. Value has the empty
 * suffix, so fromSuffix("") returns Value.
 */
public enum VariableFieldAttr
{
    Value, // the standard attribute field
    Name("___name"), // the field name (whatever would be the value of the "name" column for this field if it were a regular field)
                     // must be a literal value (no Calculated cases)
    Icon("___icon"), // the field icon (whatever would be the value of the "iconDrawable" column for this field if it were a regular field)
                     // must be a literal value (no Calculated cases)
    Options("options"), // the string options (if applicable) for this field. If it exists, this field is a String Option field.
                        // The options are represented as follows: "<value1>#<name1>|<value2>#<name2>...". Calculated cases should simply return
                        // empty string.
    Flags("___flags"), // flags; see enum FieldFlag
    /**
     * Summary and Lockdown use two underscores, while Name, Icon and Flags use three. Every suffix
     * must stay distinct, because the reverse map keeps only the last constant put for a repeated
     * suffix.
     */
    Summary("__summary"), // the field summary.
    Lockdown("__lockdown_behavior"); // the field lockdown behavior (whatever would be the value of the "LockdownBehavior" column for a regular field)

    /**
     * The reverse map is built once, on the first fromSuffix call, while holding the class lock.
     */
    private static HashMap<String, VariableFieldAttr> s_suffixMap;

    private final String suffix;

    VariableFieldAttr(String suffix)
    {
        this.suffix = suffix;
    }

    VariableFieldAttr()
    {
        this("");
    }

    public String getSuffix()
    {
        return suffix;
    }

    /**
     * An unknown suffix returns null.
     */
    public static VariableFieldAttr fromSuffix(String suffix)
    {
        synchronized (VariableFieldAttr.class)
        {
            if (s_suffixMap == null)
            {
                s_suffixMap = new HashMap<String, VariableFieldAttr>();
                for (VariableFieldAttr attr : VariableFieldAttr.values())
                {
                    s_suffixMap.put(attr.getSuffix(), attr);
                }
            }

        }
        return s_suffixMap.get(suffix);
    }
}

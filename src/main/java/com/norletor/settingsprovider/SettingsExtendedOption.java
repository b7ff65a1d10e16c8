/*
 * Holds a setting's data as a flat map from string keys to values. Typed getters and setters
 * coerce between numbers, booleans, strings, JSON-encoded string arrays and integer bit flags. A
 * nested option is embedded by copying its entries under a "name." key prefix and pulled back out
 * with separateFields. serialize flattens the map into a new one. The static helpers read the same
 * encodings back from ContentValues, and getContentValuesFromMap turns a map into ContentValues.
 */
package com.norletor.settingsprovider;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is the base class for specifying a category of setting. It has a String ID as well as a
 * Map of fields that has subclasses for customizing.
 *
 */
public class SettingsExtendedOption {
  private static final String TAG = "SettingsExtendedOption";

  /**
   * Key under which the constructors that take an id also store that id in the field map, so the
   * id travels with serialized fields.
   */
  public static final String OPTION_ID = "id";

  public static final String OPTION_VALUE = "displayValue";

  private static final String OPTION_FLAGS = "flags";

  private final String id;

  /**
   * Backing store for all getters and setters; the public constructors replace it with the
   * caller's map, so the caller and this object share one map.
   */
  private Map<String, Object> fields = new HashMap<String, Object>();

  // For classes that want to deal with non-unique ids.
  protected SettingsExtendedOption() {
    // This path keeps the default empty map and adds no id entry to it.
    id = "non-unique";
  }

  public SettingsExtendedOption(String id, Map<String, Object> fields) {
    this.id = id;
    this.fields = fields;
    // Writes into the passed map itself, so the caller also sees the added id key.
    fields.put(OPTION_ID, id);
  }

  public SettingsExtendedOption(String id) {
    this(id, new HashMap<String, Object>());
  }

  public String getID() {
    return id;
  }

  protected int getInteger(String name, int defaultValue) {
    Object value = fields.get(name);
    if (value == null) {
      return defaultValue;
    }
    if (value instanceof Number) {
      return ((Number) value).intValue();
    } else if (value instanceof String) {
      // A non-numeric string falls through to the default instead of throwing.
      try {
        return Integer.parseInt((String) value);
      } catch (NumberFormatException nfe) { }
    }
    return defaultValue;
  }

  protected long getLong(String name, long defaultValue) {
    Object value = fields.get(name);
    if (value == null) {
      return defaultValue;
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    } else if (value instanceof String) {
      // Unlike getInteger, a string that is not a valid long lets NumberFormatException propagate
      // to the caller.
      return Long.parseLong((String) value);
    } else {
      return defaultValue;
    }
  }

  protected boolean getBoolean(String name, boolean defaultValue) {
    Object value = fields.get(name);
    if (value == null) {
      return defaultValue;
    }
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof String) {
      // Any string other than a case-insensitive "true" yields false here, not the default.
      return Boolean.valueOf((String) value);
    } else {
      return defaultValue;
    }
  }

  protected void setInteger(String name, Integer value) {
    fields.put(name, value);
  }

  protected void setLong(String name, Long value) {
    fields.put(name, value);
  }

  protected void setBoolean(String name, boolean value) {
    // Booleans are stored as the strings "true" or "false", which getBoolean parses back through
    // its String branch.
    fields.put(name, Boolean.toString(value));
  }

  protected void setString(String name, String value) {
    fields.put(name, value);
  }

  protected void setStringIfNotNull(String name, Object value) {
    if (value == null) {
      fields.remove(name);
    } else {
      // Goes through the blank check, so an object whose toString is empty also removes the key.
      setStringIfNotBlank(name, value.toString());
    }
  }

  protected void setStringArray(String name, String[] value) {
    if ((value == null) || (value.length == 0)) {
      fields.remove(name);
    } else {
      // Stored as JSON text: for example, the array of "a" and "b" becomes ["a","b"], which
      // parseStringArray decodes.
      JSONArray array = new JSONArray(Arrays.asList(value));
      setString(name, array.toString());
    }
  }

  protected void setStringArray(String name, int index, String value) {
    JSONArray array = null;
    String stringArray = getString(name);
    if (stringArray != null) {
      try {
        array = new JSONArray(stringArray);
      } catch (JSONException e) {
        Log.d(TAG, "Unable to parse arrar: " + e);
      }
    }
    if (array == null) {
      array = new JSONArray();
    }

    // Pads with empty strings up to the target slot: existing ["a"] with index 3 becomes
    // ["a","",""], then ["a","","",value] after the put.
    while (array.length() < index) {
      array.put("");
    }

    try {
      // A negative index makes put throw; the exception is logged and the array is written back
      // without the new value.
      array.put(index, value);
    } catch (JSONException e) {
      Log.d(TAG, "Unable to encode string: " + e);
    }

    // An empty result is not written, so a failed put on a missing array leaves the key absent.
    if (array.length() > 0) {
      setString(name, array.toString());
    }
  }

  protected void setStringIfNotBlank(String name, String value) {
    if ((value == null) || (value.length() == 0)) {
      fields.remove(name);
    } else {
      setString(name, value);
    }
  }

  protected String getString(String name) {
    Object value = fields.get(name);
    return (value == null) ? null : value.toString();
  }

  protected void setFlag(int flag, boolean value) {
    setFlag(OPTION_FLAGS, flag, value);
  }

  protected void setFlag(String name, int flag, boolean value) {
    int flags = getInteger(name, 0);
    // Example: flags 5 with flag 2 set gives 7; flags 5 with flag 4 cleared gives 1.
    flags = value ? (flags | flag) : (flags & ~flag);
    setInteger(name, flags);
  }

  protected void setBit(String name, int bitNumber, boolean value) {
    // Bit number n maps to mask 1 << n, so bit 3 is mask 8.
    setFlag(name, 1 << bitNumber, value);
  }

  protected boolean getBit(String name, int bitNumber) {
    return (getInteger(name, 0) & (1 << bitNumber)) != 0;
  }

  protected boolean getFlag(int flag) {
    return (getInteger(OPTION_FLAGS, 0) & flag) != 0;
  }

  public Set<String> getKeySet() {
    return fields.keySet();
  }

  protected Map<String, Object> getFields() {
    return fields;
  }

  protected void setExtendedOption(String name, SettingsExtendedOption option) {
    for (Map.Entry<String, Object> entry : option.getFields().entrySet()) {
      // Each child entry is copied under "name.key"; separateFields with the same name reverses
      // this.
      String key = name +  "." + entry.getKey();
      fields.put(key, entry.getValue());
    }
  }

  /*
   * This method will remove any fields whose keys start with prefix and return
   * them in a Map without the passed in prefix on their keys
   */
  protected Map<String, Object> separateFields(String prefix) {
    if (!prefix.endsWith(".")) {
      prefix += ".";
    }
    Set<String> keys = fields.keySet();
    Map ret = new HashMap<String, Object>();
    // Matches are collected first and removed after the loop, because removing from the key set
    // while iterating it would throw ConcurrentModificationException.
    ArrayList<String> matches = new ArrayList<String>();
    for (String key : keys) {
      if (key.startsWith(prefix)) {
        // Example: prefix "wifi" becomes "wifi.", and key "wifi.ssid" is returned as "ssid".
        ret.put(key.substring(prefix.length()), getFields().get(key));
        matches.add(key);
      }
    }
    for (String key : matches) {
      fields.remove(key);
    }
    return ret;
  }

  public Map<String, Object> serialize() {
    Map<String, Object> ret = new HashMap<String, Object>();
    // A null prefix copies keys unchanged; the new map holds the same value objects as fields.
    serializeWithPrefix(this, null, ret);
    return ret;
  }

  protected void serializeWithPrefix(SettingsExtendedOption option, String prefix,
                                     Map<String, Object> map) {
    if (option == null) {
      return;
    }
    Set<Map.Entry<String, Object>> fields = option.fields.entrySet();
    for (Map.Entry<String, Object> entry : fields) {
      if (prefix != null) {
        map.put(prefix + "." + entry.getKey(), entry.getValue());
      } else {
        map.put(entry.getKey(), entry.getValue());
      }
    }
  }

  public static BitSet getBitSet(ContentValues values, String key) {
    Long flagsBits = values.getAsLong(key);
    BitSet flags = new BitSet();
    if (flagsBits == null) {
      return flags;
    }
    long value = flagsBits;
    int idx = 0;
    // Walks the bits from the least significant one, so 6 sets indexes 1 and 2. For negative
    // values the remainder is -1, so the odd-bit test still holds, and the unsigned shift lets the
    // value reach zero.
    while (value != 0) {
      if (value % 2 != 0) {
        flags.set(idx);
      }
      idx++;
      value = value >>> 1;
    }

    return flags;
  }

  public void setBits(String key, BitSet bitSet) {
    int bit = bitSet.nextSetBit(0);
    long flags = 0;
    while (bit >= 0) {
      flags |= 1L << bit;
      // Stops before bit++ could overflow past Integer.MAX_VALUE into a negative start index.
      if (bit == Integer.MAX_VALUE) {
        break;
      }
      bit++;
      bit = bitSet.nextSetBit(bit);
    }
    setLong(key, flags);
  }

  public static int getInteger(ContentValues values, String key, int defaultValue) {
    Integer v = values.getAsInteger(key);
    if (v == null) {
      return defaultValue;
    } else {
      return v;
    }
  }

  public static boolean getBoolean(ContentValues contentValues, String key,
                                   boolean defaultValue) {
    Boolean boolValue = contentValues.getAsBoolean(key);
    if (boolValue != null) {
      return boolValue;
    }
    String stringValue = contentValues.getAsString(key);
    // Falls back to parsing the stored text when the value cannot be read as a Boolean; an absent
    // key yields the default.
    return (stringValue == null) ? defaultValue : Boolean.valueOf(stringValue);
  }

  public static String[] getStringArray(ContentValues contentValues, String key) {
    return parseStringArray(contentValues.getAsString(key));
  }

  public String[] getStringArray(String key) {
    return parseStringArray(getString(key));
  }

  private static String[] parseStringArray(String stringValue) {
    // Returns null both for a missing value and, through the catch below, for text that is not a
    // JSON array.
    if (stringValue == null) {
      return null;
    }
    try {
      JSONArray array = new JSONArray(stringValue);
      String[] valuesArray = new String[array.length()];
      for (int i = 0; i < array.length(); i++) {
        valuesArray[i] = array.getString(i);
      }
      return valuesArray;
    } catch (JSONException e) {
      return null;
    }
  }

  public ContentValues getContentValuesFromMap(Map<String, Object> map) {
    Log.w(TAG, "getContentValuesFromMap()");
    ContentValues contentValues = new ContentValues();
    if (map != null) {
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        Log.d(TAG, "Converting: " + entry);
        Object valueObject = entry.getValue();
        String columnName = entry.getKey();
        // Entries with a null key or value are skipped rather than stored as nulls.
        if (columnName == null || valueObject == null) {
          continue;
        }
        if (valueObject instanceof Long) {
          contentValues.put(columnName, (Long) valueObject);
        } else if (valueObject instanceof Integer) {
          contentValues.put(columnName, (Integer) valueObject);
        } else if (valueObject instanceof Boolean) {
          contentValues.put(columnName, (Boolean) valueObject);
        } else {
          // Strings and any other type, such as Double, are stored as their toString text.
          contentValues.put(columnName, valueObject.toString());
        }
      }
    }
    return contentValues;
  }

}

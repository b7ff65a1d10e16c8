/*
 * Represents a proxy configuration as named fields held by the SettingsExtendedOption base under
 * the id proxy_settings_id. Factory methods either wrap an existing field map, such as one copied
 * from ContentValues, or build a none, manual or PAC setting, and the private constructor stores
 * only fields that carry a value. Getters read the fields back with fallbacks: NONE for a missing
 * or unknown type, "" for the host, PORT_UNDEFINED for the port, and null for an exclusion list
 * that is absent or not valid JSON array text. A PAC setting keeps its URL under the host key.
 */
package com.norletor.settingsprovider.network;

import android.content.ContentValues;
import android.text.TextUtils;

import com.norletor.settingsprovider.SettingsExtendedOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class ProxySettings extends SettingsExtendedOption {

    public static enum Type {
        NONE,
        STATIC,
        PAC
    }

    public static final String PROXY_FIELD_ID = "proxy_settings_id";
    public static final String FIELD_PREFIX_ID = "proxy_settings";

    public static final String KEY_TYPE = "type";
    public static final String KEY_PAC = "pac";
    public static final String KEY_PROXY = "proxy";
    public static final String KEY_HOST = "host";
    public static final String KEY_PORT = "port";
    public static final String KEY_EXCLUSION_LIST = "exclusion_list";

    public static final int PORT_UNDEFINED = -1;

    private static final String EXCLUSION_LIST_SEPARATOR = ",";

    public static final ProxySettings createFromFields(Map<String, Object> fields) {
        return new ProxySettings(fields);
    }

    /**
     * Every key and value is copied as-is into a fresh map; no key is renamed or checked.
     */
    public static final ProxySettings createFromContentValues(ContentValues contentValues) {
        Map<String, Object> fields = new HashMap<>();
        for (String key : contentValues.keySet()) {
            if (contentValues.containsKey(key)) {
                fields.put(key, contentValues.get(key));
            }
        }
        return new ProxySettings(fields);
    }

    public static final ProxySettings createNoProxy() {
        return new ProxySettings(Type.NONE, null, PORT_UNDEFINED, null);
    }

    public static final ProxySettings createManual(String host, int port, String[] exclusionList) {
        return new ProxySettings(Type.STATIC, host, port, exclusionList);
    }

    /**
     * Splitting happens on commas alone, without trimming: "a, b" gives ["a", " b"]. A null or
     * empty string leaves the exclusion key unset.
     */
    public static final ProxySettings createManual(String host, int port, String exclusionListString) {
        String[] exclusionList = null;
        if (!TextUtils.isEmpty(exclusionListString)) {
            exclusionList = exclusionListString.split(EXCLUSION_LIST_SEPARATOR);
        }
        return new ProxySettings(Type.STATIC, host, port, exclusionList);
    }

    public static final ProxySettings createPac(String url) {
        return new ProxySettings(Type.PAC, url, PORT_UNDEFINED, null);
    }

    private ProxySettings(Type type, String host, int port, String[] exclusionList) {
        super(PROXY_FIELD_ID);

        setString(KEY_TYPE, type.toString());

        if (host != null) {
            setString(KEY_HOST, host);
        }

        // Only positive ports are stored, so PORT_UNDEFINED or 0 leaves the key absent and getPort
        // reports PORT_UNDEFINED.
        if (port > 0) {
            setInteger(KEY_PORT, port);
        }

        if (exclusionList != null) {
            setStringArray(KEY_EXCLUSION_LIST, exclusionList);
        }
    }

    private ProxySettings(Map<String, Object> fields) {
        super(PROXY_FIELD_ID, fields);
    }

    /**
     * The stored text is the enum name, so valueOf round-trips it; missing or unrecognised text
     * such as "SOCKS" falls back to NONE.
     */
    public Type getType() {
        try {
            String typeStr = getString(KEY_TYPE);
            return typeStr != null ? Type.valueOf(typeStr) : Type.NONE;
        } catch (IllegalArgumentException e) {
            return Type.NONE;
        }
    }

    public String getHost() {
        String host = getString(KEY_HOST);
        return host == null ? "" : host;
    }

    public int getPort() {
        return getInteger(KEY_PORT, PORT_UNDEFINED);
    }

    public String[] getExclusionList() {
        return getArray(getString(KEY_EXCLUSION_LIST));
    }

    /**
     * Joins with commas, the inverse of the string createManual: ["a", "b"] gives "a,b", while an
     * empty array leaves builder null and returns "".
     */
    public String getExclusionListString() {
        String[] exclusionList = getExclusionList();
        if (exclusionList == null) {
            return "";
        }
        StringBuilder builder = null;
        for (String exclusion : exclusionList) {
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.append(EXCLUSION_LIST_SEPARATOR);
            }
            builder.append(exclusion);
        }
        return builder == null ? "" : builder.toString();
    }

    /**
     * Reads the value as JSON array text; any JSONException yields null, like a missing value.
     */
    private static final String[] getArray(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            String[] array = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                array[i] = jsonArray.getString(i);
            }
            return array;
        } catch (JSONException e) {
            return null;
        }
    }

}

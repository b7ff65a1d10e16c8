/*
 * Reads board capabilities from a JSON file on every lookup, walking the dotted key through nested
 * objects. value tries the file first, then each Legacy in argument order, and returns the first
 * hit. The typed accessors convert that hit through the Legacy that JsonValue.legacy builds.
 * Nothing is cached, so a changed file is seen by the next call.
 */
package com.norletor.commonframework.hardware;

import android.os.SysProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The board's capabilities, looked up by dotted keys such as "video.inputs.$ports" in the board's
 * hardware description, a JSON file whose path the system property PATH_PROPERTY names. A value in
 * the description wins; else the first matching Legacy entry; else the type's default. A missing
 * or unreadable file reads as an empty description.
 */
public final class Hardware {
    public static final String DEFAULT_STRING = null;
    public static final String PATH_PROPERTY = "ro.norletor.hardware_json";
    static final String DEFAULT_PATH = "/vendor/etc/hardware.json";

    private Hardware() {
    }

    @Nonnull
    public static JsonValue value(@Nonnull String key, Legacy... legacies) {
        Object found = lookup(key);
        // A JSON null counts as missing here because wrap turns it into null, so legacies are
        // consulted instead.
        if (found != null) {
            return new JsonValue(found);
        }
        // The first legacy whose matches returns true wins, even if its value is null, and that
        // result still reports isDefined.
        for (Legacy legacy : legacies) {
            if (legacy.matches()) {
                return new JsonValue(legacy.value());
            }
        }
        return JsonValue.UNDEFINED;
    }

    public static boolean boolValue(@Nonnull String key, Legacy... legacies) {
        return value(key, legacies).legacy().boolValue();
    }

    public static int intValue(@Nonnull String key, Legacy... legacies) {
        return value(key, legacies).legacy().intValue();
    }

    @Nullable
    public static String stringValue(@Nonnull String key, Legacy... legacies) {
        return value(key, legacies).legacy().stringValue();
    }

    @Nonnull
    public static String nonNullStringValue(@Nonnull String key, Legacy... legacies) {
        return value(key, legacies).legacy().nonNullStringValue();
    }

    @Nonnull
    public static JsonArray arrayValue(@Nonnull String key, Legacy... legacies) {
        return value(key, legacies).legacy().arrayValue();
    }

    /**
     * The value at the dotted key, with objects and arrays wrapped; null when any part is missing.
     */
    @Nullable
    private static Object lookup(String key) {
        Object node = readDescription();
        // Example: "video.inputs.$ports" splits into video, inputs and $ports. If video holds a
        // string, the second pass meets a non-object and returns null. The dot is escaped because
        // split takes a regular expression.
        for (String part : key.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            // opt returns null for an absent name, which the next pass or wrap then treats as
            // missing.
            node = ((JSONObject) node).opt(part);
        }
        return wrap(node);
    }

    private static JSONObject readDescription() {
        // The property can redirect the lookup to another file; otherwise DEFAULT_PATH is used.
        File file = new File(SysProperties.getString(PATH_PROPERTY, DEFAULT_PATH));
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }

    @Nullable
    static Object wrap(Object value) {
        // JSONObject.NULL is a sentinel, not Java null; mapping both to null makes explicit JSON
        // nulls look missing.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        // Strings, numbers and booleans pass through as org.json returned them.
        return value;
    }

    /**
     * A looked-up value; isDefined tells whether the description or a legacy entry gave one.
     */
    public static final class JsonValue {
        static final JsonValue UNDEFINED = new JsonValue(null);

        @Nullable
        private final Object value;

        JsonValue(@Nullable Object value) {
            this.value = value;
        }

        public boolean isDefined() {
            // This is an identity test: only the shared UNDEFINED is undefined, so a JsonValue
            // built from a null legacy value or a null array element still counts as defined.
            return this != UNDEFINED;
        }

        @Nonnull
        public String asNonNullString() {
            return legacy().nonNullStringValue();
        }

        Legacy legacy() {
            return Legacy.fallback(value);
        }
    }

    public static final class JsonObject {
        public static final JsonObject NULL = new JsonObject(new JSONObject());

        private final JSONObject object;

        JsonObject(JSONObject object) {
            this.object = object;
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }

    public static final class JsonArray implements Iterable<JsonValue> {
        public static final JsonArray NULL = new JsonArray(new JSONArray());

        private final JSONArray array;

        public JsonArray(JSONArray array) {
            this.array = array;
        }

        public int length() {
            return array.length();
        }

        public boolean isEmpty() {
            return array.length() == 0;
        }

        @Override
        public Iterator<JsonValue> iterator() {
            return new Iterator<JsonValue>() {
                private int index;

                @Override
                public boolean hasNext() {
                    return index < array.length();
                }

                @Override
                public JsonValue next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    // Each element is wrapped like a looked-up value. index advances only after
                    // the bounds check, so calling next past the end throws without moving.
                    return new JsonValue(wrap(array.opt(index++)));
                }
            };
        }

        @Override
        public String toString() {
            return array.toString();
        }
    }
}

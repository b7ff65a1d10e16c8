/*
 * Pairs a raw value with a flag telling whether it applies to one exact device model string, and
 * converts that value leniently to boolean, int, double, string, JSON object or JSON array.
 * Instances come from the static factories, which each compare the model string with a single
 * literal, or from fallback, which matches regardless of model. Every converter falls back to a
 * neutral result for a missing or unconvertible value: false, 0, NaN, Hardware.DEFAULT_STRING, an
 * empty string or the NULL JSON wrapper.
 */
package com.norletor.commonframework.hardware;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps a value together with whether it applies to a given device model, and offers
 * lenient conversions of that value.
 */
public final class Legacy {
    /**
     * True when the value was produced for the model the caller asked about; set once at
     * construction.
     */
    private final boolean matches;
    @Nullable
    private final Object value;

    public boolean matches() {
        return matches;
    }

    @Nullable
    public Object value() {
        return value;
    }

    /**
     * Null is false; numbers are true unless zero or NaN; text is true unless empty or, ignoring
     * case, "false", "0" or "no", so "off" counts as true; any other object counts as true.
     */
    public boolean boolValue() {
        if (value == null) {
            return false;
        }

        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // Converting to double covers every Number subtype; the NaN check is needed because
            // NaN != 0 would otherwise make NaN true.
            final double d = ((Number) value).doubleValue();
            return d != 0 && !Double.isNaN(d);
        } else if (value instanceof CharSequence) {
            final String s = value.toString();
            return !s.isEmpty() &&
                !s.equalsIgnoreCase("false") &&
                !s.equalsIgnoreCase("0") &&
                !s.equalsIgnoreCase("no");
        } else {
            return true;
        }
    }

    /**
     * Out-of-range numbers clamp to the int limits instead of wrapping, so a Long of 3000000000
     * yields Integer.MAX_VALUE rather than a negative number.
     */
    public int intValue() {
        if (value == null) {
            return 0;
        }

        // Integer and Short always fit in an int, so they convert directly.
        if (value instanceof Integer || value instanceof Short) {
            return ((Number) value).intValue();
        }

        if (value instanceof Long) {
            final long l = (Long) value;
            if (l < Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            if (l > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return (int) l;
        }

        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }

        // Remaining numbers such as Double, Float or Byte go through double; NaN fails both
        // comparisons and the cast turns it into 0, and fractions truncate toward zero, so 2.9
        // gives 2 and -2.9 gives -2.
        if (value instanceof Number) {
            final double d = ((Number) value).doubleValue();
            if (d < Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            if (d > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return (int) d;
        }

        // Text must be a plain decimal integer: "42" gives 42, while "4.2", " 42" or "abc" fail
        // parsing and give 0.
        if (value instanceof CharSequence) {
            final String s = value.toString();
            if (s.isEmpty()) {
                return 0;
            }
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Unlike intValue, a Boolean is not converted here and yields NaN, as do null, unparsable text
     * and any other non-numeric object.
     */
    public double doubleValue() {
        if (value == null) {
            return Double.NaN;
        }

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        if (value instanceof CharSequence) {
            final String s = value.toString();
            if (s.isEmpty()) {
                return Double.NaN;
            }
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException nfe) {
                return Double.NaN;
            }
        }

        return Double.NaN;
    }

    @Nullable
    public String stringValue() {
        // Null maps to Hardware.DEFAULT_STRING, which is why this result is nullable, unlike
        // nonNullStringValue.
        return value != null ? value.toString() : Hardware.DEFAULT_STRING;
    }

    @Nonnull
    public String nonNullStringValue() {
        // toString may itself return null, so the result is checked again before falling back to
        // the empty string.
        String s = value != null ? value.toString() : null;
        return s == null ? "" : s;
    }

    @Nonnull
    public Hardware.JsonObject objectValue() {
        return value instanceof Hardware.JsonObject ? (Hardware.JsonObject) value : Hardware.JsonObject.NULL;
    }

    @Nonnull
    public Hardware.JsonArray arrayValue() {
        if (value instanceof Hardware.JsonArray) {
            return (Hardware.JsonArray) value;
        }
        // Plain Java arrays are wrapped through the org.json JSONArray constructor that takes an
        // array object; a JSONException is logged and yields the NULL array.
        if (value != null && value.getClass().isArray()) {
            try {
                return new Hardware.JsonArray(new JSONArray(value));
            } catch (JSONException ex) {
                Log.e("HardwareJson", "Can't cast object as array", ex);
                return Hardware.JsonArray.NULL;
            }
        }
        return Hardware.JsonArray.NULL;
    }

    /**
     * Private, so instances come only from the factory methods below.
     */
    private Legacy(boolean matches, @Nullable Object value) {
        this.matches = matches;
        this.value = value;
    }

    @Nonnull
    public static Legacy am40(@Nullable Object value, @Nonnull String model) {
        // Model comparisons are exact and case-sensitive, so "am40" does not match here.
        return new Legacy("AM40".equals(model), value);
    }

    @Nonnull
    public static Legacy bsq(@Nullable Object value, @Nonnull String model) {
        return new Legacy("pitaya".equals(model), value);
    }

    @Nonnull
    public static Legacy dragon(@Nullable Object value, @Nonnull String model) {
        return new Legacy("iQV811".equals(model), value);
    }

    @Nonnull
    public static Legacy fallback(@Nullable Object value) {
        // Matches regardless of model, for use when no model-specific factory applies.
        return new Legacy(true, value);
    }
}

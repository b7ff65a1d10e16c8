/*
 * Converts setting values between their stored string form and typed Java values. Subclasses
 * supply decode, encode defaults to toString, and coerce is an unchecked cast. Shared instances
 * cover strings, booleans and the four boxed numeric types.
 */
package com.norletor.commonframework.hardware.settings;

public abstract class Codec<V> {
    public abstract V decode(String value);
    /**
     * Relies on toString, so a null value throws NullPointerException; BOOLEAN overrides this to
     * accept null.
     */
    public String encode(V value) { return value.toString(); }

    /**
     * Performs no type check, so a wrong type only surfaces later as a ClassCastException where
     * the result is used as V.
     */
    @SuppressWarnings("unchecked")
    public V coerce(Object value) { return (V) value; }

    public static final Codec<String> STRING = new Codec<String>() {
        @Override
        public String decode(String value) {
            return value;
        }
    };
    public static final Codec<Boolean> BOOLEAN = new Codec<Boolean>() {
        @Override
        public Boolean decode(String value) {
            // Matching order: exact "1" or case-insensitive "true" or "yes" first, then "0",
            // "false" or "no", then any integer, so "5" and "-1" are true.
            if ("1".equals(value) ||
                    "true".equalsIgnoreCase(value) ||
                    "yes".equalsIgnoreCase(value)) {
                return true;
            }
            if ("0".equals(value) ||
                    "false".equalsIgnoreCase(value) ||
                    "no".equalsIgnoreCase(value)) {
                return false;
            }
            // Any other numeric value counts as true when non-zero
            try {
                return Integer.valueOf(value) != 0;
            } catch (NumberFormatException ex) {
                // Unparsable text such as "on", and null, which Integer.valueOf rejects with
                // NumberFormatException, both decode to false.
                return false;
            }
        }

        @Override
        public String encode(Boolean value) {
            // Null encodes as "0", the same as false.
            return value != null && value ? "1" : "0";
        }
    };
    /**
     * The numeric codecs throw NumberFormatException on text that does not parse, and that
     * exception reaches the caller of decode.
     */
    public static final Codec<Integer> INTEGER = new Codec<Integer>() {
        @Override
        public Integer decode(String value) {
            return Integer.valueOf(value);
        }
    };
    public static final Codec<Long> LONG = new Codec<Long>() {
        @Override
        public Long decode(String value) {
            return Long.valueOf(value);
        }
    };
    public static final Codec<Float> FLOAT = new Codec<Float>() {
        @Override
        public Float decode(String value) {
            return Float.valueOf(value);
        }
    };
    public static final Codec<Double> DOUBLE = new Codec<Double>() {
        @Override
        public Double decode(String value) {
            return Double.valueOf(value);
        }
    };
}

/*
 * Maps the int a highlighter is stored as to an enum constant that carries its opaque colour, so
 * callers can convert both ways with getValue and parseInt.
 */
package com.norletor.bindings.cwbdocument;

/**
 * The highlighter a pen draws as, carried as a plain int; None is an ordinary pen. parseInt gives
 * None for any other int.
 */
public enum HighlighterType {
    None(0, 0xFF000000),
    Yellow(1, 0xFFFFFF00);

    private final int _value;
    private final int _opaqueColor;

    HighlighterType(int value, int opaqueColor) {
        _value = value;
        _opaqueColor = opaqueColor;
    }

    public int getValue() {
        return _value;
    }

    /** The highlighter's colour at full opacity, as ARGB. */
    public int getOpaqueColor() {
        return _opaqueColor;
    }

    public static HighlighterType parseInt(int value) {
        for (HighlighterType type : values()) {
            // Scans the two constants in turn. For example, parseInt(1) gives Yellow, and
            // parseInt(7) falls through to None.
            if (type._value == value) {
                return type;
            }
        }
        return None;
    }
}

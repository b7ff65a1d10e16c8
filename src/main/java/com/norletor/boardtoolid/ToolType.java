/*
 * Converts between the int a tool type is carried as and its enum constant.
 */
package com.norletor.boardtoolid;

/**
 * The kind of tool touching the board, carried as a plain int (the pointer's extended tool type).
 * Persist and transmit getValue(); parseInt gives Unknown for any other int.
 */
public enum ToolType {
    Unknown(-1),
    Finger(0),
    Pen(1),
    Palm(2);

    private final int _value;

    ToolType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Compares the int with each constant's value in turn. For example, parseInt(2) gives Palm,
     * and parseInt(5), which no constant holds, gives Unknown instead of throwing.
     */
    public static ToolType parseInt(int value) {
        for (ToolType type : values()) {
            if (type._value == value) {
                return type;
            }
        }
        return Unknown;
    }
}

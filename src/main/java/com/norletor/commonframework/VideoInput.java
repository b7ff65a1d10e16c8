/*
 * Lists the video input sources, each tied to a fixed integer code.
 */
package com.norletor.commonframework;

public enum VideoInput {
    NONE(0),
    HDMI1(1),
    HDMI2(2),
    DP1(3),
    VGA1(4),
    OPS1(5),
    OPS1CC(6),
    HDMI3(7),
    HDMI4(8),
    USBC1(9),
    USBC2(10);

    private final int value;

    VideoInput(int value) {
        this.value = value;
    }

    /**
     * Looks up by code rather than by name. An unknown code such as 42 maps to NONE instead of
     * throwing, while 9 maps to USBC1.
     */
    public static VideoInput valueOf(int value) {
        for (VideoInput val : VideoInput.values())
            if (val.value == value)
                return val;
        return NONE;
    }

    public int getValue() {
        return value;
    }
}

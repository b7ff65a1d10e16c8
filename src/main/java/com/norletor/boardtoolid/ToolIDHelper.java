package com.norletor.boardtoolid;

import android.view.MotionEvent;

import java.util.Optional;

public class ToolIDHelper {

    /**
     * -1 in toolTypeExt means unset, and only then is the MotionEvent tool type consulted. A mouse
     * infers nothing, so it falls back to Finger.
     */
    public static ToolType parseIQToolIDToolTypeExtendedToToolType(int toolTypeExt, int motionEventMMToolType) {
        // tooltype_ext has not been set. Try and infer from the MotionEvent.ToolType
        if (toolTypeExt == -1) {
            // Untrusted inference.
            ToolType toolType = inferToolTypeFromAndroidMotionEventToolType(motionEventMMToolType).orElse(ToolType.Finger);

            return toolType;
        }

        return ToolType.parseInt(toolTypeExt);
    }

    /**
     * Returns empty only for a mouse. Any tool type not listed here gives ToolType.Unknown rather
     * than empty.
     */
    public static Optional<ToolType> inferToolTypeFromAndroidMotionEventToolType(int motionEventMMToolType) {
        switch (motionEventMMToolType) {
            case MotionEvent.TOOL_TYPE_FINGER:
                // A finger
                return Optional.of(ToolType.Finger);
            case MotionEvent.TOOL_TYPE_STYLUS:
                // A stylus
                return Optional.of(ToolType.Pen);
            case MotionEvent.TOOL_TYPE_MOUSE:
                // A mouse
                return Optional.empty();
            case MotionEvent.TOOL_TYPE_ERASER:
                // The eraser tip of a stylus
                return Optional.of(ToolType.Palm);
            default:
                return Optional.of(ToolType.Unknown);
        }
    }

}

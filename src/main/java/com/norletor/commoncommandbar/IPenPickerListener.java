/*
 * onToolsInit hands over all tools at once, keyed by ToolID, together with a default width.
 * onToolChanged and onToolReset each concern a single tool.
 */
package com.norletor.commoncommandbar;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.Map;

/**
 * Receives the pen tools that the command bar's pen picker sets.
 */
public interface IPenPickerListener {
    void onToolsInit(Map<ToolID, PenProperties> tools, int defaultWidth);

    void onToolChanged(ToolID toolID, PenProperties penProperties);

    void onToolReset(ToolID toolID);
}

/*
 * Converts a ToolID-to-PenProperties map to a bundle and back, storing it as an array of ToolEvent
 * under CCB_MSG_PARAMETER_TOOL_EVENTS. getToolsBundle is the sending side, and getToolsMap, which
 * CommonCommandBarManagerHandler calls on CCB_MESSAGE_TOOL_INIT, is the receiving side.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.HashMap;
import java.util.Map;

public class ToolMapHelper {
    private static final String TAG = "ToolMapHelper";

    public static Bundle getToolsBundle(Map<ToolID, PenProperties> map) {
        Bundle bundle = new Bundle();
        // The array is sized from map.size() and filled in entry-set iteration order, so its order
        // follows the map's; an empty map gives an empty array.
        ToolEvent[] toolEvents = new ToolEvent[map.size()];

        int i = 0;
        for (Map.Entry<ToolID, PenProperties> toolIDPenPropertiesEntry : map.entrySet()) {
            toolEvents[i] = new ToolEvent(toolIDPenPropertiesEntry.getKey(), toolIDPenPropertiesEntry.getValue());
            i++;
        }
        bundle.putParcelableArray(IPCValues.CCB_MSG_PARAMETER_TOOL_EVENTS, toolEvents);

        return bundle;
    }

    public static Map<ToolID, PenProperties> getToolsMap(Bundle bundle) {
        Map<ToolID, PenProperties> map = new HashMap<>();

        // Setting the class loader first lets the bundle recreate ToolEvent objects. If the key is
        // missing, the array is null and reading its length throws; that error and any cast
        // failure are caught and logged, and the entries added so far, possibly none, are
        // returned. Equal ToolIDs keep the last entry's properties.
        bundle.setClassLoader(ToolEvent.class.getClassLoader());
        try {
            Parcelable[] toolEvents = bundle.getParcelableArray(IPCValues.CCB_MSG_PARAMETER_TOOL_EVENTS);
            for (int i = 0; i < toolEvents.length; i++) {
                ToolEvent toolEvent = (ToolEvent) toolEvents[i];
                map.put(toolEvent.getToolID(), toolEvent.getPenProperties());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return map;
    }
}

/*
 * Pairs a ToolID with its PenProperties as one Parcelable, so a single tool change can travel in a
 * bundle or inside a tool array.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

public class ToolEvent implements Parcelable {
    private ToolID toolID;
    private PenProperties penProperties;

    public ToolEvent(ToolID toolID, PenProperties penProperties) {
        this.toolID = toolID;
        this.penProperties = penProperties;
    }

    /**
     * Must read in the same order writeToParcel writes, ToolID first and then PenProperties; each
     * read uses its own class's loader so the nested Parcelables can be recreated.
     */
    public ToolEvent(Parcel in) {
        toolID = in.readParcelable(ToolID.class.getClassLoader());
        penProperties = in.readParcelable(PenProperties.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(toolID, 0);
        dest.writeParcelable(penProperties, 0);
    }

    /**
     * Required by the Parcelable contract so that Bundle.getParcelable and getParcelableArray can
     * rebuild instances.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ToolEvent createFromParcel(Parcel in) {
            return new ToolEvent(in);
        }

        public ToolEvent[] newArray(int size) {
            return new ToolEvent[size];
        }
    };

    public ToolID getToolID() {
        return toolID;
    }

    public PenProperties getPenProperties() {
        return penProperties;
    }

    @Override
    public String toString() {
        return "ToolEvent{" +
                "toolID=" + toolID +
                ", penProperties=" + penProperties +
                '}';
    }
}

/*
 * Carries the command bar's visibility, minimizable flag and width across the IPC boundary as a
 * CCB_MESSAGE_CHANGE message. createStateChangeEventMessage writes all three values into a bundle
 * under the MSG_FIELD keys, and parseButtonChangeMessage reads them back through
 * StateChangeEventBuilder. Because the constructor is private, the builder is the only way to
 * create an instance; it fills a holder object and then hands it to the event.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;
import android.os.Message;

public class StateChangeEvent {
    /**
     * Fields not set through the builder keep Java defaults: false, false and 0.0f.
     */
    private static class StateChangeEventHolder {
        boolean isVisible;
        boolean isMinimizable;
        float barWidth;

        @Override
        public String toString() {
            return "StateChangeEvent{" +
                    "isVisible = " + isVisible +
                    ", isMinimizable = " + isMinimizable +
                    ", barWidth = " + barWidth +
                    '}';
        }
    }

    private StateChangeEvent() {
    }

    public static final String MSG_FIELD_VISIBILITY = "command_bar_visible";
    public static final String MSG_FIELD_MINIMIZABLE = "command_bar_minimizable";
    public static final String MSG_FIELD_WIDTH = "command_bar_width";

    private StateChangeEventHolder stateChangeEventHolder;

    public Message createStateChangeEventMessage() {
        Message msg = Message.obtain();

        msg.what = IPCValues.CCB_MESSAGE_CHANGE;
        Bundle bundle = new Bundle();
        bundle.putBoolean(MSG_FIELD_VISIBILITY, stateChangeEventHolder.isVisible);
        bundle.putBoolean(MSG_FIELD_MINIMIZABLE, stateChangeEventHolder.isMinimizable);
        bundle.putFloat(MSG_FIELD_WIDTH, stateChangeEventHolder.barWidth);

        msg.setData(bundle);

        return msg;
    }

    /**
     * Returns null for any other message code or a null bundle. Each missing key leaves that field
     * at its default, so a bundle holding only command_bar_width gives an invisible,
     * non-minimizable event with that width.
     */
    public static StateChangeEvent parseButtonChangeMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (msg.what != IPCValues.CCB_MESSAGE_CHANGE || bundle == null) {
            return null;
        }

        StateChangeEventBuilder builder = new StateChangeEventBuilder();

        if (bundle.containsKey(MSG_FIELD_VISIBILITY)) {
            builder.withVisibility(bundle.getBoolean(MSG_FIELD_VISIBILITY));
        }
        if (bundle.containsKey(MSG_FIELD_MINIMIZABLE)) {
            builder.withMinimizable(bundle.getBoolean(MSG_FIELD_MINIMIZABLE));
        }
        if (bundle.containsKey(MSG_FIELD_WIDTH)) {
            builder.withWidth(bundle.getFloat(MSG_FIELD_WIDTH));
        }

        return builder.build();
    }

    public boolean getVisible() {
        return this.stateChangeEventHolder.isVisible;
    }

    public boolean getMinimizable() {
        return this.stateChangeEventHolder.isMinimizable;
    }

    public float getWidth() {
        return this.stateChangeEventHolder.barWidth;
    }

    @Override
    public String toString() {
        return stateChangeEventHolder.toString();
    }

    public static class StateChangeEventBuilder {
        StateChangeEventHolder holder = new StateChangeEventHolder();

        public StateChangeEventBuilder withVisibility(boolean visibility) {
            holder.isVisible = visibility;
            return this;
        }

        public StateChangeEventBuilder withMinimizable(boolean minimizable) {
            holder.isMinimizable = minimizable;
            return this;
        }

        public StateChangeEventBuilder withWidth(float width) {
            holder.barWidth = width;
            return this;
        }

        public StateChangeEvent build() {
            StateChangeEvent event = new StateChangeEvent();
            // The builder's own holder is handed over rather than a copy, so with-calls on the
            // same builder after build also change events it already produced.
            event.stateChangeEventHolder = holder;
            return event;
        }
    }
}

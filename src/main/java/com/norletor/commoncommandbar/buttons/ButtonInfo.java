/*
 * Holds a button's id, region and image, and writes them under the ButtonValues keys to be sent.
 * The builder takes the id up front and the rest optionally, and build copies its fields into an
 * immutable ButtonInfo.
 */
package com.norletor.commoncommandbar.buttons;

import android.os.Bundle;

import com.norletor.commoncommandbar.buttons.enums.ButtonRegion;

/**
 * A button that an app adds to the command bar, built with ButtonInfoBuilder and sent as a Bundle.
 */
public class ButtonInfo {
    private final String id;
    private final ButtonRegion region;
    private final int image;

    private ButtonInfo(ButtonInfoBuilder builder) {
        id = builder.id;
        region = builder.region;
        image = builder.image;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(ButtonValues.BUTTON_ID, id);
        // The region travels as its enum name, for example BUTTON_REGION_BOTTOM. An unset region
        // is written as a null string.
        bundle.putString(ButtonValues.BUTTON_REGION, region != null ? region.name() : null);
        // An image that was never set is sent as 0.
        bundle.putInt(ButtonValues.BUTTON_IMAGE, image);
        return bundle;
    }

    public static class ButtonInfoBuilder {
        private final String id;
        private ButtonRegion region;
        private int image;

        /**
         * The id is the only required field, and it cannot be changed after the builder is made.
         */
        public ButtonInfoBuilder(String id) {
            this.id = id;
        }

        public ButtonInfoBuilder withRegion(ButtonRegion region) {
            this.region = region;
            return this;
        }

        public ButtonInfoBuilder withImage(int image) {
            this.image = image;
            return this;
        }

        public ButtonInfo build() {
            return new ButtonInfo(this);
        }
    }
}

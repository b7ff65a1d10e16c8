package com.norletor.commonframework;

import android.os.Parcel;

import com.norletor.commonframework.app.State;
import com.norletor.commonframework.app.model.App;
import com.norletor.commonframework.app.model.AppInfo;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibrariesTest {

    @Test
    public void hardwareLooksUpDescriptionThenLegacyThenDefault() throws Exception {
        File json = File.createTempFile("hardware", ".json");
        Files.write(json.toPath(), "{\"video\":{\"inputs\":{\"$ports\":[\"hdmi1\",\"dp\"]}},\"leds\":{\"home\":{\"brightness_default_option\":3}}}".getBytes());
        ShadowSystemProperties.override(Hardware.PATH_PROPERTY, json.getPath());

        assertEquals(3, Hardware.intValue("leds.home.brightness_default_option", Legacy.fallback(7)));
        assertEquals(7, Hardware.intValue("leds.home.missing", Legacy.am40(5, "other"), Legacy.fallback(7)));
        assertEquals(5, Hardware.intValue("leds.home.missing", Legacy.am40(5, "AM40"), Legacy.fallback(7)));
        assertFalse(Hardware.boolValue("sensors.voc.available"));
        assertFalse(Hardware.value("sensors.voc.available").isDefined());
        assertEquals(2, Hardware.arrayValue("video.inputs.$ports").length());
        assertEquals("hdmi1", Hardware.arrayValue("video.inputs.$ports").iterator().next().asNonNullString());

        ShadowSystemProperties.override(Hardware.PATH_PROPERTY, json.getPath() + ".missing");
        assertNull(Hardware.stringValue("video.inputs.usbc1.display"));
        assertEquals("USB-C", Hardware.nonNullStringValue("video.inputs.usbc1.display", Legacy.fallback("USB-C")));
    }

    @Test
    public void appInfoCrossesParcelWithStateAndErrorCode() {
        State.ERROR.errorCode = -22;
        Parcel parcel = Parcel.obtain();
        new AppInfo(new App("Notebook", "com.example.notebook", "http://apk"), State.ERROR).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        State.ERROR.errorCode = 0;

        AppInfo read = AppInfo.CREATOR.createFromParcel(parcel);
        assertEquals(new App(null, "com.example.notebook", null), read.app);
        assertEquals("Notebook", read.app.title);
        assertEquals(State.ERROR, read.state);
        assertEquals(-22, read.state.errorCode);
        assertTrue(read.app.hashCode() == new App("x", "com.example.notebook", null).hashCode());
        parcel.recycle();
    }
}

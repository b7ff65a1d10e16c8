/*
 * Reports whether the device has particular environmental sensors by querying Hardware
 * configuration keys. The temperature, humidity, environmental and light checks treat a non-null
 * string value as present. Presence reads a boolean key with a Legacy fallback of false, and the
 * carbon dioxide, VOC and particulate checks read boolean keys with no fallback.
 */
package com.norletor.commonframework;

import android.hardware.Sensor;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

import java.util.Arrays;
import java.util.List;

public class SensorUtil {
    private static final String TAG = "SensorUtil";
    /**
     * Private sensor type ids are offsets from TYPE_DEVICE_PRIVATE_BASE, the start of Android's
     * vendor-defined sensor type range.
     */
    private static final int TYPE_CO2_SENSOR = Sensor.TYPE_DEVICE_PRIVATE_BASE + 11;
    private static final int TYPE_VOC_SENSOR = Sensor.TYPE_DEVICE_PRIVATE_BASE + 14;
    private static final int TYPE_PM_SENSOR =  Sensor.TYPE_DEVICE_PRIVATE_BASE + 10;

    private static final List<Integer> specificSmartSensorTypes = Arrays.asList(TYPE_CO2_SENSOR,
            TYPE_VOC_SENSOR, TYPE_PM_SENSOR);

    private SensorUtil() {
    }

    public static boolean hasTemperatureSensor() {
        return Hardware.stringValue("sensors.hts.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasHumiditySensor() {
        return Hardware.stringValue("sensors.hts.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasEnvironmentalSensor() {
        return Hardware.stringValue("sensors.hts.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasLightSensor() {
        return Hardware.stringValue("sensors.als.$impl", Legacy.fallback(null)) != null;
    }

    /** @hide */
    public static boolean hasPresenceSensor() {
        // Unlike the three checks below, this one passes a Legacy fallback to Hardware.boolValue.
        return Hardware.boolValue("sensors.pir.available", Legacy.fallback(false));
    }

    /** @hide */
    public static boolean hasCarbonDioxideSensor() {
        return Hardware.boolValue("sensors.co2.available");
    }

    /** @hide */
    public static boolean hasVolatileOrganicCompoundSensor() {
        return Hardware.boolValue("sensors.voc.available");
    }

    /** @hide */
    public static boolean hasParticulateMatterSensor() {
        return Hardware.boolValue("sensors.pm.available");
    }
}

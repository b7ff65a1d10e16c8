/*
 * Reads country-specific power defaults from hardware configuration. A country code is first
 * mapped to a profile name through "power.countries.<code>", falling back to "$default", and then
 * keys of the form "power.profiles.<profile>.<setting>" are read for screen-off and energy-saver
 * timeouts, standby mode and wake-on-LAN. Each timeout has two overloads: the one with a
 * defaultValue argument returns that value when the key is undefined, and otherwise delegates to
 * the one-argument overload, which passes the class constants to Legacy.fallback.
 */
package com.norletor.commonframework;

import android.os.SysProperties;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public class EcoDesignSettings {
    public static final int DEFAULT_SCREENOFF_TIMEOUT = 60*60; // 1 hour
    public static final int DEFAULT_ENERGYSAVER_TIMEOUT = 120*60; // 2 hours

    private EcoDesignSettings() {
    }

    public static String getCountryCode() {
        // Returns the literal string "NULL" when the property is unset, and that string is then
        // looked up as a country like any other.
        String countryCode = SysProperties.getString("persist.country.code.state", "NULL");
        return countryCode;
    }

    public static boolean hasEcoPowerSettings(String countryCode) {
        // True when the resolved profile defines either timeout.
        return Hardware.value("power.profiles." + getPowerProfileNameForCountry(countryCode) + ".screen_off_timeout").isDefined() ||
               Hardware.value("power.profiles." + getPowerProfileNameForCountry(countryCode) + ".energy_saver_timeout").isDefined();
    }

    public static int getScreenOffTimeoutDefaultValueWithCountryOf(String myCurrentCountryCode, int defaultValue) {
        return Hardware.value("power.profiles." + getPowerProfileNameForCountry(myCurrentCountryCode) + ".screen_off_timeout").isDefined()
            ? getScreenOffTimeoutDefaultValueWithCountryOf(myCurrentCountryCode)
            : defaultValue;
    }

    public static int getScreenOffTimeoutDefaultValueWithCountryOf(String myCurrentCountryCode) {
        return Hardware.intValue("power.profiles." + getPowerProfileNameForCountry(myCurrentCountryCode) + ".screen_off_timeout", Legacy.fallback(DEFAULT_SCREENOFF_TIMEOUT));
    }

    public static int getEnergySaverTimeoutDefaultValueWithCountryOf(String myCurrentCountryCode, int defaultValue) {
        return Hardware.value("power.profiles." + getPowerProfileNameForCountry(myCurrentCountryCode)+ ".energy_saver_timeout").isDefined()
            ? getEnergySaverTimeoutDefaultValueWithCountryOf(myCurrentCountryCode)
            : defaultValue;
    }

    public static int getEnergySaverTimeoutDefaultValueWithCountryOf(String myCurrentCountryCode) {
        return Hardware.intValue("power.profiles." + getPowerProfileNameForCountry(myCurrentCountryCode) + ".energy_saver_timeout", Legacy.fallback(DEFAULT_ENERGYSAVER_TIMEOUT));
    }

    public static boolean isStandByDefaultSetToPowerSaveWithCountryOf(String myCurrentCountryCode) {
        String value = Hardware.nonNullStringValue("power.profiles." + getPowerProfileNameForCountry(myCurrentCountryCode) + ".standby_mode");
        // An empty value counts as STANDBY, so only an exact "POWERSAVE" returns true.
        value = value.isEmpty() ? "STANDBY" : value;

        return value.equals("POWERSAVE");
    }

    public static boolean isWakeOnLanDefaultSetToEnableWithCountryOf(String myCurrentCountryCode) {
        String value = Hardware.nonNullStringValue("power.profiles." + getPowerProfileNameForCountry(myCurrentCountryCode) + ".wake_on_lan");
        // An empty value counts as "required", so any value except exactly "optional", "disabled"
        // included, returns true.
        value = value.isEmpty() ? "required" : value;

        return !value.equals("optional");
    }

    private static String getPowerProfileNameForCountry(String countryCode) {
        String name = Hardware.nonNullStringValue("power.countries." + countryCode);
        // For example, a code with no "power.countries" entry reads its settings from
        // "power.profiles.$default".
        return  name.isEmpty() ? "$default" : name;
    }
}

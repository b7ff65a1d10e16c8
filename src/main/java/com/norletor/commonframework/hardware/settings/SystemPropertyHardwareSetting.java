package com.norletor.commonframework.hardware.settings;

import android.content.Context;
import android.os.SysProperties;

/**
 * A setting backed by the system property mProp. The property name is separate from the setting
 * name: the name identifies the setting, while mProp chooses where the value is stored.
 */
public class SystemPropertyHardwareSetting<T> extends HardwareSetting<T> {
    private final String mProp;

    public SystemPropertyHardwareSetting(String prop, String name, Codec<T> codec, T defaultValue, final OnChangeListener<T> callback) {
        super(name, codec, defaultValue, callback);
        // The property name is not checked or normalised here. It is passed to SysProperties
        // exactly as given.
        mProp = prop;
    }

    public SystemPropertyHardwareSetting(String prop, String name, Codec<T> codec, T defaultValue) {
        super(name, codec, defaultValue);
        mProp = prop;
    }

    @Override
    protected T readFromStorage(Context context) {
        Codec<T> codec = getCodec();
        // The default is encoded so that the property lookup can fall back to it as text. When the
        // property is unset, the result is decode(encode(default)), so the codec must accept its
        // own output.
        String defaultValue = codec.encode(getDefault());
        // The context is not used. The value comes from the named system property, so every
        // instance built with the same prop reads the same value.
        return codec.decode(SysProperties.getString(mProp, defaultValue));
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // The value is written as the codec's string form. A later read decodes that string, so
        // encode and decode must agree for each type.
        SysProperties.setString(mProp, getCodec().encode(value));
    }

    /**
     * Creates a Boolean HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Boolean value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback A callback in case the setting is updated
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Boolean> createBooleanSetting(String prop, String name, Boolean defaultValue, final OnChangeListener<Boolean> callback) {
        // Unlike the in-memory and shared-preference factories, these take boxed types, so a null
        // default compiles. Any null default is handed to the codec's encode on every read.
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.BOOLEAN, defaultValue, callback);
    }

    /**
     * Creates a Boolean HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Boolean value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Boolean> createBooleanSetting(String prop, String name, Boolean defaultValue) {
        // This is identical to the overload above except that no change callback is registered
        // with the base class.
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.BOOLEAN, defaultValue);
    }

    /**
     * Creates a Integer HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Integer value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Integer> createIntegerSetting(String prop, String name, Integer defaultValue, final OnChangeListener<Integer> callback) {
        // The prop and name arguments are separate. Registering this setting with
        // HardwareSettingProvider uses name as the URI path, while prop names the property read
        // and written.
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.INTEGER, defaultValue, callback);
    }

    /**
     * Creates a Integer HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Integer value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Integer> createIntegerSetting(String prop, String name, Integer defaultValue) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.INTEGER, defaultValue);
    }

    /**
     * Creates a Long HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Long value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Long> createLongSetting(String prop, String name, Long defaultValue, final OnChangeListener<Long> callback) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.LONG, defaultValue, callback);
    }

    /**
     * Creates a Long HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Long value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Long> createLongSetting(String prop, String name, Long defaultValue) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.LONG, defaultValue);
    }

    /**
     * Creates a Float HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Float value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Float> createFloatSetting(String prop, String name, Float defaultValue, final OnChangeListener<Float> callback) {
        // A Float default is encoded and decoded by Codec.FLOAT, so reads return Float rather than
        // Double.
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.FLOAT, defaultValue, callback);
    }

    /**
     * Creates a Float HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Float value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Float> createFloatSetting(String prop, String name, Float defaultValue) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.FLOAT, defaultValue);
    }

    /**
     * Creates a Double HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Double value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Double> createDoubleSetting(String prop, String name, Double defaultValue, final OnChangeListener<Double> callback) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.DOUBLE, defaultValue, callback);
    }

    /**
     * Creates a Double HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the Double value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<Double> createDoubleSetting(String prop, String name, Double defaultValue) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.DOUBLE, defaultValue);
    }

    /**
     * Creates a String HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the String value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<String> createStringSetting(String prop, String name, String defaultValue, final OnChangeListener<String> callback) {
        // A String default is still passed through Codec.STRING in both directions, which keeps
        // reads and writes symmetric with the numeric settings.
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.STRING, defaultValue, callback);
    }

    /**
     * Creates a String HardwareSetting that is backed by a system property.
     * The setting value will be controlled by the specified property.
     * @param prop The property to read and write the String value from
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SystemPropertyHardwareSetting<String> createStringSetting(String prop, String name, String defaultValue) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.STRING, defaultValue);
    }
}

package com.norletor.commonframework.hardware.settings;

import android.content.Context;

/**
 * A setting whose value lives in this object only. Nothing persists, so every new instance starts
 * again from its default. The constructors are protected, so outside the package or subclasses the
 * static factories are the way to build one.
 */
public class InMemoryHardwareSetting<T> extends HardwareSetting<T> {
    private T mInMemoryValue;

    protected InMemoryHardwareSetting(String name, Codec<T> codec, T defaultValue, final OnChangeListener<T> callback) {
        super(name, codec, defaultValue, callback);
        // Storage starts at the default, so a read before any write returns it without special
        // handling.
        mInMemoryValue = defaultValue;
    }

    protected InMemoryHardwareSetting(String name, Codec<T> codec, T defaultValue) {
        super(name, codec, defaultValue);
        mInMemoryValue = defaultValue;
    }

    @Override
    protected T readFromStorage(Context context) {
        // The context is ignored because the value is held in the field rather than in any Android
        // storage.
        return mInMemoryValue;
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // This overwrites the only copy. The previous value is kept nowhere else in this class.
        mInMemoryValue = value;
    }

    /**
     * Creates a Boolean HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param changeEvent A callback in case the setting is updated
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Boolean> createBooleanSetting(String name, boolean initialValue, final OnChangeListener<Boolean> changeEvent) {
        // The boolean is autoboxed, so the stored initial value is never null. The same holds for
        // the integer, long, float and double factories.
        return new InMemoryHardwareSetting<>(name, Codec.BOOLEAN, initialValue, changeEvent);
    }

    /**
     * Creates a Boolean HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Boolean> createBooleanSetting(String name, boolean initialValue) {
        // This is identical to the overload above except that no change callback is registered
        // with the base class.
        return new InMemoryHardwareSetting<>(name, Codec.BOOLEAN, initialValue);
    }

    /**
     * Creates a Integer HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param changeEvent An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Integer> createIntegerSetting(String name, int initialValue, final OnChangeListener<Integer> changeEvent) {
        // Codec.INTEGER is passed to the base class as this setting's codec, for conversions such
        // as the provider's update path.
        return new InMemoryHardwareSetting<>(name, Codec.INTEGER, initialValue, changeEvent);
    }

    /**
     * Creates a Integer HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Integer> createIntegerSetting(String name, int initialValue) {
        return new InMemoryHardwareSetting<>(name, Codec.INTEGER, initialValue);
    }

    /**
     * Creates a Long HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param changeEvent An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Long> createLongSetting(String name, long initialValue, final OnChangeListener<Long> changeEvent) {
        return new InMemoryHardwareSetting<>(name, Codec.LONG, initialValue, changeEvent);
    }

    /**
     * Creates a Long HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Long> createLongSetting(String name, long initialValue) {
        return new InMemoryHardwareSetting<>(name, Codec.LONG, initialValue);
    }

    /**
     * Creates a Float HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param changeEvent An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Float> createFloatSetting(String name, float initialValue, final OnChangeListener<Float> changeEvent) {
        // A float initial value is boxed to Float, so the setting's type parameter is Float and
        // not Double.
        return new InMemoryHardwareSetting<>(name, Codec.FLOAT, initialValue, changeEvent);
    }

    /**
     * Creates a Float HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Float> createFloatSetting(String name, float initialValue) {
        return new InMemoryHardwareSetting<>(name, Codec.FLOAT, initialValue);
    }

    /**
     * Creates a Double HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param changeEvent An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Double> createDoubleSetting(String name, double initialValue, final OnChangeListener<Double> changeEvent) {
        return new InMemoryHardwareSetting<>(name, Codec.DOUBLE, initialValue, changeEvent);
    }

    /**
     * Creates a Double HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<Double> createDoubleSetting(String name, double initialValue) {
        return new InMemoryHardwareSetting<>(name, Codec.DOUBLE, initialValue);
    }

    /**
     * Creates a String HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param changeEvent An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<String> createStringSetting(String name, String initialValue, final OnChangeListener<String> changeEvent) {
        // Unlike the numeric factories, this one accepts a null initial value, and a read before
        // any write then returns null.
        return new InMemoryHardwareSetting<>(name, Codec.STRING, initialValue, changeEvent);
    }

    /**
     * Creates a String HardwareSetting that is based on an in-memory field.
     * The initial value of the setting will be the specified "initial value".
     * @param name The name to identify the setting with
     * @param initialValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static InMemoryHardwareSetting<String> createStringSetting(String name, String initialValue) {
        return new InMemoryHardwareSetting<>(name, Codec.STRING, initialValue);
    }
}

package com.norletor.commonframework.hardware.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A setting stored as a codec-encoded string in a private SharedPreferences file. The preference
 * key is the setting name exactly as given, without the provider's leading-slash normalisation.
 */
public class SharedPreferenceHardwareSetting<T> extends HardwareSetting<T> {
    private final String mPreference;

    public SharedPreferenceHardwareSetting(String preferenceFile, String name, Codec<T> codec, T defaultValue, final OnChangeListener<T> callback) {
        super(name, codec, defaultValue, callback);
        mPreference = preferenceFile;
    }

    public SharedPreferenceHardwareSetting(String preferenceFile, String name, Codec<T> codec, T defaultValue) {
        super(name, codec, defaultValue);
        mPreference = preferenceFile;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE restricts the file to this app's user id. Android caches SharedPreferences
        // instances by file name, so fetching it on every read and write does not reload the file
        // each time.
        return context.getSharedPreferences(mPreference, Context.MODE_PRIVATE);
    }

    @Override
    protected T readFromStorage(Context context) {
        Codec<T> codec = getCodec();
        // The default is encoded so that getString can use it as the fallback. When the key is
        // absent, the result is decode(encode(default)), so the codec must round-trip its own
        // output. For example, an integer default of 5 is stored as text and parsed back to 5.
        String defaultValue = codec.encode(getDefault());
        // Values are always written as strings. If another writer stored a non-string value under
        // the same key in this file, getString throws ClassCastException.
        return codec.decode(getSharedPreferences(context).getString(getName(), defaultValue));
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes, so a read that follows sees the new value.
        getSharedPreferences(context).edit().putString(getName(), getCodec().encode(value)).commit();
    }

    /**
     * Creates a Boolean HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback A callback in case the setting is updated
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Boolean> createBooleanSetting(String preferenceName, String name, boolean defaultValue, final OnChangeListener<Boolean> callback) {
        // The boolean default is boxed, so the default passed to the codec is never null. The same
        // applies to the integer, long, float and double factories.
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.BOOLEAN, defaultValue, callback);
    }

    /**
     * Creates a Boolean HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Boolean> createBooleanSetting(String preferenceName, String name, boolean defaultValue) {
        // This is identical to the overload above except that no change callback is registered
        // with the base class.
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.BOOLEAN, defaultValue);
    }

    /**
     * Creates a Integer HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Integer> createIntegerSetting(String preferenceName, String name, int defaultValue, final OnChangeListener<Integer> callback) {
        // The preference file name and the setting name are independent. Several settings can
        // share one file as long as their names differ, because the name is the key.
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.INTEGER, defaultValue, callback);
    }

    /**
     * Creates a Integer HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Integer> createIntegerSetting(String preferenceName, String name, int defaultValue) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.INTEGER, defaultValue);
    }

    /**
     * Creates a Long HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Long> createLongSetting(String preferenceName, String name, long defaultValue, final OnChangeListener<Long> callback) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.LONG, defaultValue, callback);
    }

    /**
     * Creates a Long HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Long> createLongSetting(String preferenceName, String name, long defaultValue) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.LONG, defaultValue);
    }

    /**
     * Creates a Float HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Float> createFloatSetting(String preferenceName, String name, float defaultValue, final OnChangeListener<Float> callback) {
        // A float default is stored through Codec.FLOAT, so reads decode the text back to Float,
        // not Double.
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.FLOAT, defaultValue, callback);
    }

    /**
     * Creates a Float HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Float> createFloatSetting(String preferenceName, String name, float defaultValue) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.FLOAT, defaultValue);
    }

    /**
     * Creates a Double HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Double> createDoubleSetting(String preferenceName, String name, double defaultValue, final OnChangeListener<Double> callback) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.DOUBLE, defaultValue, callback);
    }

    /**
     * Creates a Double HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<Double> createDoubleSetting(String preferenceName, String name, double defaultValue) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.DOUBLE, defaultValue);
    }

    /**
     * Creates a String HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @param callback An optional callback in case the setting is updated.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<String> createStringSetting(String preferenceName, String name, String defaultValue, final OnChangeListener<String> callback) {
        // This is the only factory here whose default may be null. That null then reaches
        // codec.encode whenever the key is absent.
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.STRING, defaultValue, callback);
    }

    /**
     * Creates a String HardwareSetting that is backed by a shared preference.
     * The setting value will be stored in the specified preference file.
     * @param preferenceName The name of the shared preference to look up in order to read and write the value
     * @param name The name to identify the setting with
     * @param defaultValue The default value for the setting, which will be used unless the setting
     *                     value is set by the application.
     * @return A hardware setting.
     */
    public static SharedPreferenceHardwareSetting<String> createStringSetting(String preferenceName, String name, String defaultValue) {
        return new SharedPreferenceHardwareSetting<>(preferenceName, name, Codec.STRING, defaultValue);
    }
}

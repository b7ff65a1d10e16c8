package com.norletor.commonframework.hardware.settings;

import android.content.Context;

/**
 * A named setting with a {@link Codec} and a default value. The value is read from storage
 * once and cached; subclasses define how it is read and written.
 */
public abstract class HardwareSetting<T> {
    /**
     * No-op base class, so only the callback that is needed has to be overridden.
     */
    public static class OnChangeListener<V> {
        /**
         * @param setting The setting object in question
         * @param value   The new value
         */
        public void onHardwareSettingChange(HardwareSetting<V> setting, V value) { }
    }

    private final String mName;
    private final Codec<T> mCodec;
    private final T mDefault;
    OnChangeListener<T> mListener;

    /**
     * Kept apart from mValue, so a stored null counts as loaded and is not read again.
     */
    private boolean mLoaded = false;

    private T mValue = null;

    protected HardwareSetting(String name, Codec<T> codec, T defaultValue, OnChangeListener<T> listener) {
        mName = name;
        mCodec = codec;
        mDefault = defaultValue;
        mListener = listener;
    }

    protected HardwareSetting(String name, Codec<T> codec, T defaultValue) {
        this(name, codec, defaultValue, null);
    }

    public String getName() {
        return mName;
    }

    public Codec<T> getCodec() {
        return mCodec;
    }

    public T getDefault() {
        return mDefault;
    }

    public HardwareSetting<T> withListener(OnChangeListener<T> listener) {
        mListener = listener;
        return this;
    }

    protected abstract T readFromStorage(Context context);

    protected abstract void writeToStorage(Context context, T value);

    protected T getCachedValue() {
        return mValue;
    }

    public T getValue(Context context) {
        // Load value from source if we haven't already
        if (!mLoaded) {
            // On failure mLoaded stays false, so each call retries storage and returns the default
            // until a read succeeds.
            try {
                mValue = readFromStorage(context);
                mLoaded = true;
            } catch (Exception ex) {
                // Any failure while reading falls back to the default value
                mValue = mDefault;
            }
        }
        return mValue;
    }

    public void setValue(Context context, T value) {
        // A null cache always writes, even when the new value is also null. An equal value skips
        // both the write and the listener. mLoaded is not set here, so a first getValue afterwards
        // still reads storage and replaces this value.
        if (mValue == null || !mValue.equals(value)) {
            mValue = value;
            writeToStorage(context, value);

            // Runs only after writeToStorage returns. If the write throws, mValue has already
            // changed but no listener is called.
            if (mListener != null) {
                mListener.onHardwareSettingChange(this, value);
            }
        }
    }
}

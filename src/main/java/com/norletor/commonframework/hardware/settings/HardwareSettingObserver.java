/*
 * Keeps a typed, cached copy of one value held by a content provider URI and writes changes back
 * to it. register binds a context's ContentResolver and, only when a listener is already set,
 * subscribes to change notifications; it then loads the value once and reports it. Reads go
 * through reload, which queries the first row's "value" column, decodes it with the codec and
 * stamps mAge so getValue reloads once mMaxAge has elapsed. setValue writes the encoded value
 * under the URI's last path segment, or only updates the cache when unregistered. unregister must
 * come before registering with a different context.
 */
package com.norletor.commonframework.hardware.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Observes a single setting exposed by a content provider, caching its decoded value and
 * optionally notifying a listener when it changes.
 */
public class HardwareSettingObserver<T> extends ContentObserver {
    /**
     * The default method does nothing, so callers override it only to react to loads and changes.
     */
    public static class OnChangeListener<V> {
        /**
         * Called when the value of the observed setting is loaded or changed.
         *
         * @param setting The setting object in question
         * @param value   The current value
         */
        public void onHardwareSettingChange(HardwareSettingObserver<V> setting, V value) { }
    }

    /**
     * The last path segment of this URI doubles as the column name when writing; see update.
     */
    private final Uri mUri;
    private final Codec<T> mCodec;

    /**
     * Records whether registerContentObserver was actually called, since register skips it when no
     * listener is set.
     */
    private boolean mRegistered = false;
    private OnChangeListener<T> mListener;
    /**
     * Used by the reload steps whenever nothing has been cached yet and the provider returns no
     * value.
     */
    private T mDefault = null;
    private T mValue = null;

    /**
     * Millisecond timestamp of the last successful read or any write; Long.MIN_VALUE marks never
     * read or a failed last read, which forces a reload.
     */
    private long mAge = Long.MIN_VALUE;
    /**
     * Zero or negative disables expiry, so once read the value is reused until reloaded
     * explicitly.
     */
    private long mMaxAge = -1;

    private Context mContext = null;
    /**
     * Set by register and cleared by unregister; a non-null resolver is what isRegistered reports
     * and what reload and setValue need to reach the provider.
     */
    private ContentResolver mResolver = null;

    /**
     * Log calls in this class go through this per-instance wrapper, configured by withLogTag,
     * withLogPrefix and withMinLogLevel.
     */
    public final LogWrapper Log = new LogWrapper();

    public HardwareSettingObserver(Uri uri, Codec<T> codec, OnChangeListener<T> listener) {
        // Change notifications are delivered on the main thread
        super(new Handler(Looper.getMainLooper()));
        mUri = uri;
        mCodec = codec;
        mListener = listener;
    }

    public HardwareSettingObserver(String authority, String path, Codec<T> codec, OnChangeListener<T> listener) {
        this(new Uri.Builder().scheme("content").authority(authority).appendEncodedPath(path).build(),
                codec, listener);
    }

    public HardwareSettingObserver(String authority, String path, Codec<T> codec) {
        this(authority, path, codec, null);
    }

    public HardwareSettingObserver(Uri uri, Codec<T> codec) {
        this(uri, codec, null);
    }

    /**
     * A listener set after register does not subscribe to notifications, because register decides
     * that from the listener present at that moment.
     */
    public HardwareSettingObserver<T> withChangeListener(OnChangeListener<T> listener) {
        mListener = listener;
        return this;
    }

    public HardwareSettingObserver<T> withDefault(T value) {
        mDefault = value;
        return this;
    }

    public HardwareSettingObserver<T> withLogTag(String tag) {
        Log.withTag(tag);
        return this;
    }

    public HardwareSettingObserver<T> withLogPrefix(String prefix) {
        Log.withPrefix(prefix);
        return this;
    }

    public HardwareSettingObserver<T> withMinLogLevel(int level) {
        Log.withMinLogLevel(level);
        return this;
    }

    public HardwareSettingObserver<T> withMaxAge(long ms) {
        mMaxAge = ms;
        return this;
    }

    public boolean isReloadNecessary() {
        return isReloadNecessary(System.currentTimeMillis());
    }

    /**
     * Example: mAge 1000, mMaxAge 500 and currentTime 1500 give 500 >= 500, so a reload is due; at
     * 1499 it is not.
     */
    public boolean isReloadNecessary(long currentTime) {
        if (mAge < 0) {
            // Last access error or otherwise
            return true;
        }

        if (mMaxAge > 0) {
            // Age has an offset
            return currentTime - mAge >= mMaxAge;
        }

        // No max age, basically fixed once read
        return false;
    }

    /**
     * Reads only the first row's value column; the name column is requested but unused. Returns
     * null when there is no cursor, no row, no value column or a null value, and closes any cursor
     * it receives.
     */
    private String reload(ContentResolver resolver) {
        String encoded = null;
        Log.d("reload: querying: " + mUri);
        Cursor cursor = resolver.query(mUri, new String[] { "name", "value" }, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int valueIndex = cursor.getColumnIndex("value");
                    if (valueIndex >= 0) {
                        encoded = cursor.getString(valueIndex);
                        if (encoded != null) {
                            Log.d("reload: column [value] at index [%d] returned [%s]", valueIndex, encoded);
                        } else {
                            Log.w("reload: column [value] at index [%d] returned null", valueIndex);
                        }
                    }
                    else {
                        Log.e("reload: no column [value] defined for %s", mUri);
                    }
                }
                else {
                    Log.w("reload: cursor returned no results for %s", mUri);
                }
            } finally {
                cursor.close();
            }
        }
        else {
            Log.w("reload: no cursor returned for %s", mUri);
        }

        return encoded;
    }

    public HardwareSettingObserver<T> reload() {
        String encoded = null;
        if (mResolver != null) {
            encoded = reload(mResolver);
        } else {
            Log.w("reload: not registered: %s", mUri);
        }

        // The age is reset before decoding, so a missing value or a NumberFormatException from a
        // numeric codec, which propagates to the caller, leaves the observer stale and the next
        // getValue retries.
        mAge = Long.MIN_VALUE;

        // A failed read keeps an existing cached value and falls back to mDefault only if nothing
        // was cached; in both cases mAge stays at Long.MIN_VALUE.
        if (encoded != null) {
            mValue = mCodec.decode(encoded);
            mAge = System.currentTimeMillis();
            Log.d("reload: string [%s] decoded to value: [%s]", encoded, mValue);
        }
        else if (mValue == null) {
            // Use default value
            Log.d("reload: no data to decode, using default: [%s]", mDefault);
            mValue = mDefault;
        }
        else {
            Log.d("reload: no data to decode, using existing value: [%s]", mValue);
        }

        return this;
    }

    public HardwareSettingObserver<T> reloadIfNecessary() {
        if (isReloadNecessary()) {
            reload();
        }
        return this;
    }

    /**
     * Gets the current "age" of the setting in milliseconds.
     *
     * <p>
     * If -1 is returned it indicates that a previous reading of the setting was unsuccessful.
     * </p>
     *
     * @return The milliseconds since last read or -1 if it has not yet been read or could not be read.
     */
    public long getAge() {
        return getAge(System.currentTimeMillis());
    }

    /**
     * Example: a read at 1000 asked about at 1600 returns 600; before any successful read or write
     * it returns -1.
     */
    public long getAge(long currentTime) {
        return mAge < 0 ? -1 : (currentTime - mAge);
    }

    public T getDefault() {
        return mDefault;
    }

    public T getValueWithoutReload() {
        return mValue;
    }

    /**
     * Gets the value, reloading it first if it is missing or older than the max age.
     *
     * @return The current value of the setting.
     */
    public T getValue() {
        // With no max age set, only the first call or a call after a failed read queries the
        // provider; when unregistered the read is skipped and the cached or default value is
        // returned.
        return reloadIfNecessary().mValue;
    }

    /**
     * Reads the value right away through the given context's {@link ContentResolver},
     * whether or not this observer is registered.
     */
    public T getInstantValue(Context context) {
        // Follows the same decode and fallback steps as reload but with the given context's
        // resolver, so it works before register or after unregister.
        String encoded = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            encoded = reload(resolver);
        } else {
            Log.w("getInstantValue: no content resolver from context");
        }

        mAge = Long.MIN_VALUE;

        if (encoded != null) {
            mValue = mCodec.decode(encoded);
            mAge = System.currentTimeMillis();
            Log.d("reload: string [%s] decoded to value: [%s]", encoded, mValue);
        }
        else if (mValue == null) {
            // Use default value
            Log.d("reload: no data to decode, using default: [%s]", mDefault);
            mValue = mDefault;
        }
        else {
            Log.d("reload: no data to decode, using existing value: [%s]", mValue);
        }

        return mValue;
    }


    public Uri getUri() {
        return mUri;
    }

    public String getAuthority() {
        return mUri.getAuthority();
    }

    public String getPath() {
        return mUri.getPath();
    }

    public String getField() {
        return mUri.getLastPathSegment();
    }

    public String getNamespace() {
        List<String> pathSegments = mUri.getPathSegments();
        StringBuilder namespace = new StringBuilder();
        namespace.append('/');
        for (int i = 0, s = pathSegments.size() - 1; i < s; ++i) {
            if (i > 0) {
                namespace.append('/');
            }
            namespace.append(Uri.encode(pathSegments.get(i)));
        }
        return namespace.toString();
    }

    /**
     * Updates the cache and timestamp, writes one column named after the last path segment with no
     * selection, and notifies the listener directly rather than waiting for a change notification.
     */
    private void update(ContentResolver resolver, T value) {
        mValue = value;
        mAge = System.currentTimeMillis();
        String name = getField();
        String encoded = mCodec.encode(value);
        Log.d("setValue: name: [%s], encoded: [%s]", name, encoded);
        ContentValues values = new ContentValues();
        values.put(name, encoded);
        resolver.update(mUri, values, null, null);
        if (mListener != null) {
            Log.d("setValue: notify listener value: [%s]", value);
            mListener.onHardwareSettingChange(this, value);
        }
    }

    public void setValue(T value) {
        // A null cache always counts as a change; an equal value skips both the write and the
        // listener.
        if (mValue == null || !mValue.equals(value)) {
            Log.d("setValue: new value: [%s]", value);
            if (mResolver != null) {
                update(mResolver, value);
            }
            else {
                // Nothing reaches the provider here; the cache and listener still change, and a
                // later successful reload replaces this value with the provider's.
                Log.w("setValue: not registered for %s", mUri);
                // Update internal copies only
                mValue = value;
                mAge = System.currentTimeMillis();
                if (mListener != null) {
                    Log.d("setValue: notify listener value: [%s]", value);
                    mListener.onHardwareSettingChange(this, value);
                }
            }
        }
        else {
            Log.d("setValue: value is already: [%s]", value);
        }
    }

    /**
     * Writes through the given context's resolver even when the value is unchanged or the observer
     * is unregistered.
     */
    public void setInstantValue(Context context, T value) {
        Log.d("setInstantValue: new value: [%s]", value);

        mValue = value;
        mAge = System.currentTimeMillis();

        update(context.getContentResolver(), value);
    }

    public boolean isRegistered() {
        return mResolver != null;
    }

    /**
     * Registers this setting with a context, observing changes if a listener is set.
     */
    public HardwareSettingObserver<T> register(Context context) {
        // Registering again with the same context is a no-op; a different context is refused until
        // unregister is called.
        if (context == null) {
            throw new IllegalArgumentException("Null context provided");
        } else if (mContext == context) {
            Log.d("register: already registered to same context");
            return this;
        } else if (mContext != null) {
            throw new IllegalStateException("register: already registered with another context, unregister from it first");
        }

        Log.d("register: will register with new context");

        mContext = context;
        mResolver = context.getContentResolver();
        if (mListener != null) {
            // notifyForDescendants is false, so only changes to this exact URI are delivered.
            mResolver.registerContentObserver(mUri, false, this);
            mRegistered = true;
            Log.d("register: registered content observer");
        }
        else {
            Log.d("register: not registering content observer for change notifications because no listener set");
        }

        // Load the initial value and notify the listener
        onChange(false);

        return this;
    }

    /**
     * Unregisters this setting from its context and from change notifications.
     */
    public HardwareSettingObserver<T> unregister() {
        if (mContext != null) {
            Log.d("unregister: will unregister from context");

            // mRegistered prevents unregistering an observer that register never subscribed.
            if (mRegistered && mResolver != null) {
                mResolver.unregisterContentObserver(this);
                mRegistered = false;
                Log.d("unregister: unregistered content observer from change notifications");
            }
            else {
                Log.d("unregister: did not previous register for change notifications");
            }

            mResolver = null;
            mContext = null;
        }
        else {
            Log.d("unregister: not registered");
        }

        return this;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        (this).reload();
        if (mListener != null) {
            Log.d("onChange: notify listener value: [%s]", mValue);
            mListener.onHardwareSettingChange(this, mValue);
        }
    }

    /**
     * The factories pair a built-in codec with a boxed default; variants without a listener never
     * subscribe to notifications unless one is added before register.
     */
    public static HardwareSettingObserver<Boolean> createBooleanSettingObserver(String authority, String path, boolean defaultValue, OnChangeListener<Boolean> listener) {
        return new HardwareSettingObserver<>(authority, path, Codec.BOOLEAN, listener)
                .withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Boolean> createBooleanSettingObserver(String authority, String path, boolean defaultValue) {
        return new HardwareSettingObserver<>(authority, path, Codec.BOOLEAN).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Integer> createIntegerSettingObserver(String authority, String path, int defaultValue, OnChangeListener<Integer> listener) {
        return new HardwareSettingObserver<>(authority, path, Codec.INTEGER, listener).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Integer> createIntegerSettingObserver(String authority, String path, int defaultValue) {
        return new HardwareSettingObserver<>(authority, path, Codec.INTEGER).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Long> createLongSettingObserver(String authority, String path, long defaultValue, OnChangeListener<Long> listener) {
        return new HardwareSettingObserver<>(authority, path, Codec.LONG, listener).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Long> createLongSettingObserver(String authority, String path, long defaultValue) {
        return new HardwareSettingObserver<>(authority, path, Codec.LONG).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Float> createFloatSettingObserver(String authority, String path, float defaultValue, OnChangeListener<Float> listener) {
        return new HardwareSettingObserver<>(authority, path, Codec.FLOAT, listener).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Float> createFloatSettingObserver(String authority, String path, float defaultValue) {
        return new HardwareSettingObserver<>(authority, path, Codec.FLOAT).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Double> createDoubleSettingObserver(String authority, String path, double defaultValue, OnChangeListener<Double> listener) {
        return new HardwareSettingObserver<>(authority, path, Codec.DOUBLE, listener).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<Double> createDoubleSettingObserver(String authority, String path, double defaultValue) {
        return new HardwareSettingObserver<>(authority, path, Codec.DOUBLE).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<String> createStringSettingObserver(String authority, String path, String defaultValue, OnChangeListener<String> listener) {
        return new HardwareSettingObserver<>(authority, path, Codec.STRING, listener).withDefault(defaultValue);
    }

    public static HardwareSettingObserver<String> createStringSettingObserver(String authority, String path, String defaultValue) {
        return new HardwareSettingObserver<>(authority, path, Codec.STRING).withDefault(defaultValue);
    }
}

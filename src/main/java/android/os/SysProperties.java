/*
 * Reads and writes Android system properties through the SystemProperties get and set methods,
 * which a static initializer looks up once by reflection. The string accessors call those cached
 * methods and turn any failure into the caller's default or a false result. The boolean accessors
 * convert values to and from strings.
 */
package android.os;

import android.util.Log;

import java.lang.reflect.Method;

public abstract class SysProperties {
    private static final String TAG = "SysProperties";
    private static final Class<?> sSystemPropertiesClass;
    private static final Method sGetStringPropertyMethod;
    private static final Method sSetStringPropertyMethod;

    static {
        Class<?> cl = null;
        Method getMethod = null;
        Method setMethod = null;
        try {
            cl =  Class.forName("android.os.SystemProperties");

            getMethod = cl.getDeclaredMethod("get",String.class,String.class);
            getMethod.setAccessible(true);

            setMethod = cl.getDeclaredMethod("set", String.class, String.class);
            setMethod.setAccessible(true);

        } catch (Exception e) {
            Log.e(TAG, "Failed load methods: ", e);
        }
        // After a failed lookup some of these stay null; the invoke calls below then throw, and
        // their catch blocks return the default or false.
        sSystemPropertiesClass = cl;
        sGetStringPropertyMethod = getMethod;
        sSetStringPropertyMethod = setMethod;
    }

    public static String getString(String key, String defaultValue) {
        try {
            // The class object is passed as the receiver, which reflection ignores for a static
            // method.
            return (String) sGetStringPropertyMethod.invoke(sSystemPropertiesClass, key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "Error in getting system property", e);
        }
        return defaultValue;
    }

    public static boolean setString(String key, String value) {
        try {
            sSetStringPropertyMethod.invoke(sSystemPropertiesClass, key, value);
            // True only means the reflective call returned without throwing.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error in setting system property", e);
        }
        return false;
    }

    public static boolean getBoolean(String key, boolean def) {
        String booleanValue = getString(key, Boolean.toString(def));
        // parseBoolean accepts only "true", ignoring case, so a stored "1" yields false even when
        // def is true.
        return Boolean.parseBoolean(booleanValue);
    }

    public static boolean setBoolean(String key, boolean value) {
        return setString(key, String.valueOf(value));
    }
}

package android.os;

import android.util.Log;

import com.norletor.commonframework.ModelType;

import java.lang.reflect.Method;

/**
 * Build and model information, read from system properties when the class loads.
 */
public abstract class SMARTBuild {
    public static final String BUILD_PREFIX = "iQ ";

    /**
     * The version string.
     */
    public static final String BUILD_VERSION_WITHOUT_PREFIX = SMARTBuild
            .getString("ro.com.norletor.version");

    /**
     * For example, "iQ " + "1.2.3" gives "iQ 1.2.3". If the property cannot be read, this becomes
     * "iQ unknown".
     */
    public static final String BUILD_VERSION = BUILD_PREFIX + BUILD_VERSION_WITHOUT_PREFIX;
    /**
     * Packed build version value. Allows to compare build versions using simple comparator function.
     * Positive value if valid.
     */
    public static final int PACKED_BUILD_VERSION = getPackedBuildVersion(BUILD_VERSION_WITHOUT_PREFIX);
    /**
     * TAG and INVALID_PACKED_BUILD_VERSION are compile-time constants. They already hold their
     * values while the fields above call getString and getPackedBuildVersion during class loading.
     * As non-constant fields they would still be unset at that point.
     */
    private static final String TAG = "SMARTBuild";

    /**
     * Invalid value of field {@link #PACKED_BUILD_VERSION}.
     */
    public static final int INVALID_PACKED_BUILD_VERSION = -1;

    /**
     *
     * @param key
     *      the system property key
     * @return the property value, or "unknown"
     *      when reading it fails.
     */
    public static String getString(String key) {
        String value = "unknown";
        try {
            // The method is looked up as declared and made accessible, so it need not be public.
            // It is static, so the receiver passed to invoke is ignored.
            Method method = Build.class.getDeclaredMethod("getString", String.class);
            method.setAccessible(true);
            value = (String) method.invoke(Build.class, key);
        } catch (Exception e) {
            Log.e(TAG, "Error in getting system property", e);
        }
        return value;
    }

    /**
     * Converts string version to the packed integer representation.
     * This method supports build versions of format x.y.z (major.minor.patch), where each component contains not more
     * than 255 and is compatible for comparing.
     *
     * @param version
     *          build version
     * @return packed build version, positive value - if valid version string, or {@link #INVALID_PACKED_BUILD_VERSION}
     */
    public static int getPackedBuildVersion(String version) {
        int packedVersion = INVALID_PACKED_BUILD_VERSION;
        try {
            // Input without dots, such as "unknown", splits into one element and is rejected. A
            // null version is not caught here and throws.
            String[] versionNumbers = version.split("\\.");

            if (versionNumbers.length == 3) {
                int major = Integer.parseInt(versionNumbers[0]);
                int minor = Integer.parseInt(versionNumbers[1]);
                int patch = Integer.parseInt(versionNumbers[2]);
                // Worked example: "1.2.3" gives (1 << 24) | (2 << 16) | 3 = 16908291.
                packedVersion = ((major << 24) | (minor << 16) | patch);
            } else {
                Log.e(TAG, "Build version must be of the form x.x.x: " + version);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Failed parse build version from string: " + version, e);
        }
        return packedVersion;
    }

    /**
     * The build type.
     */
    public static final String BUILD_TYPE = SMARTBuild
            .getString("ro.build.smart_buildtype");

    /**
     * The CI project that made the build.
     */
    public static final String TEAMCITY_PROJECT = SMARTBuild
            .getString("ro.build.teamcity_prj");

    /**
     * The CI build configuration that made the build.
     */
    public static final String TEAMCITY_BUILD_CONFIG = SMARTBuild
            .getString("ro.build.teamcity_buildconf");

    /**
     * Maps Build.MODEL by exact, case-sensitive match. Null or any other string logs a warning and
     * yields Unknown.
     */
    public static ModelType getModelType(String model) {
        if ("AM40".equals(model)) {
            return ModelType.AM40;
        } else if ("AM50".equals(model)) {
            return ModelType.AM50;
        } else if ("iQH811".equals(model)) {
            return ModelType.iQH811;
        }  else if ("iQV811".equals(model)) {
            return ModelType.iQV811;
        } else if ("iQM995".equals(model)) {
            return ModelType.iQM995;
        } else if ("pitaya".equals(model)) {
            return ModelType.BSQ;
        } else {
            Log.w(TAG, "Unknown product model: " + model);
            return ModelType.Unknown;
        }
    }

    /**
     * Evaluated once at class load. Every isX check below compares against this cached value.
     */
    public static final ModelType MODEL = getModelType(Build.MODEL);

    /**
     * The subfamily property is read again on every call. If the read fails it yields "unknown",
     * which matches no subfamily, so the check returns false.
     */
    public static boolean isRoute56() {
        return MODEL == ModelType.iQH811 && getString("ro.sys.panel.subfamily").equals("Route56");
    }

    public static boolean isPhantomTrain() {
        return MODEL == ModelType.iQH811 && getString("ro.sys.panel.subfamily").equals("PHT");
    }

    public static boolean isPhantomSquirrel() {
        return MODEL == ModelType.iQH811 && getString("ro.sys.panel.subfamily").equals("PHS");
    }

    public static boolean isSilkRoad() {
        return MODEL == ModelType.iQM995 && getString("ro.sys.panel.subfamily").equals("SXM");
    }

    public static boolean isMXv3() {
        return MODEL == ModelType.iQM995 && getString("ro.sys.panel.subfamily").equals("MXN");
    }

    public static boolean isKashmirK2() {
        return MODEL == ModelType.iQM995 && getString("ro.sys.panel.subfamily").equals("K2M");
    }

    public static boolean isKashmirKX() {
        return MODEL == ModelType.iQM995 && getString("ro.sys.panel.subfamily").equals("KXM");
    }

    public static boolean isMXv4() {
        return MODEL == ModelType.iQM995 && getString("ro.sys.panel.subfamily").equals("MX4");
    }

    /**
     * Only the exact lowercase string "true" enables logging. For example, subsystem "net" reads
     * persist.log.net.
     */
    public static boolean isLogEnabled(CharSequence subsystem) {
        return getString("persist.log." + subsystem).equals("true");
    }
    
    public static boolean modelHasSmartPentray() {
    	return MODEL.hasSmartPentray();
    }
    
    public static boolean modelHasSmartPen() {
    	return MODEL.hasSmartPen();
    }
}

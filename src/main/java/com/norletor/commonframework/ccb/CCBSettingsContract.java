package com.norletor.commonframework.ccb;

/**
 * The contract defined for communicating with the CCBSettingsProvider.
 */
public final class CCBSettingsContract {

    /**
     * The name of the authority that is accessing the content provider, this is used to build the
     * content provider uri.
     */
    public static final String AUTHORITY = "com.norletor.ccb.settings";

    /**
     * The uri for the content provider.
     */
    public static final String PROVIDER_URI = "content://" + AUTHORITY;

    /**
     * Path pattern for a package row in the content provider.
     */
    public static final String PACKAGE_PATH = "package/*";

    /**
     * Constant used for the package definition in the {@link android.content.UriMatcher}.
     */
    public static final int PACKAGE_CODE = 1;

    /**
     * URI for a package entry in the content provider.
     */
    public static final String PACKAGE_URI = PROVIDER_URI + "/package/";

    /**
     * The key to store the CCB state of a package.
     */
    public static final String COLUMN_PACKAGE_ENABLED_CODE = "PACKAGE_ENABLED";
}

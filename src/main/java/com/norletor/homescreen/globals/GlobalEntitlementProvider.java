/*
 * Holds one lazily created EntitlementProvider for the whole process. getProvider is synchronized,
 * so threads that call it at the same time all get the same instance.
 */
package com.norletor.homescreen.globals;

import android.content.Context;

import com.norletor.userserviceclient.EntitlementProvider;

public class GlobalEntitlementProvider {

    private static EntitlementProvider sEntitlementProvider;

    // Utility class constructor
    private GlobalEntitlementProvider() {}

    public synchronized static EntitlementProvider getProvider(Context context) {
        if (sEntitlementProvider == null) {
            // The application context is used so that the shared instance does not keep a
            // reference to the caller's Activity.
            sEntitlementProvider = new EntitlementProvider(context.getApplicationContext());
        }
        return sEntitlementProvider;
    }

}

/*
 * Names an icon by package and entry name, given either as two parts or as one "package:name"
 * string. getDrawable turns it into a Drawable by searching that package's resources. Lookup
 * failures are logged as warnings and yield null.
 */
package com.norletor.settingsprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Uniquely identifies a resource, used to retrieve icons for
 * settings items.
 */
public class ResourceID {
    private static final String TAG = "ResourceID";
    private final String packageName;
    private final String resourceName;

    public ResourceID(String packageName, String resourceName) {
        this.packageName = packageName;
        this.resourceName = resourceName;
    }

    public ResourceID(String qualified) {
        // Splitting "com.example:icon" gives package "com.example" and name "icon". A string
        // without a colon is a bare name with no package, and parts past the second are ignored.
        String[] parts = qualified.split(":");
        if (parts.length == 1) {
            resourceName = parts[0];
            packageName = null;
        } else if (parts.length == 0) {
            packageName = null;
            resourceName = null;
        } else {
            resourceName = parts[1];
            packageName = parts[0];
        }
    }

    /**
     * Types are tried in this order, so a drawable entry wins over a mipmap with the same name.
     */
    private static final String[] DEF_TYPE = {"drawable", "mipmap"};

    /**
     * Retrieve the drawable associated with this ResourceID, or
     * null if not found.
     */
    public Drawable getDrawable(Context context) {
        Drawable ret;
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = 0;
            for (int i = 0; i < DEF_TYPE.length; ++i) {
                id = res.getIdentifier(resourceName, DEF_TYPE[i], packageName);
                if (id != 0) {
                    break;
                }
            }
            if (id != 0) {
                ret = res.getDrawable(id);
            } else {
                ret = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Unable to lookup " + packageName + ":" + resourceName + " --> " + e);
            ret = null;
        } catch (Resources.NotFoundException nfe) {
            Log.w(TAG, "Unable to lookup " + packageName + ":" + resourceName + " --> " + nfe);
            ret = null;
        }
        return ret;
    }

    @Override
    public String toString() {
        // Produces the same "package:name" form that the one-argument constructor parses.
        if (packageName != null) {
            return packageName + ":" + resourceName;
        }
        return resourceName;
    }
}

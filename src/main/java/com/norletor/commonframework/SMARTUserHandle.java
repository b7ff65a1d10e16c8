/*
 * Exposes UserHandle constants and small helpers that check the calling process's user and tag
 * content URIs with a user id. The UserHandle objects are read by reflection once, at class
 * initialization. Each is null, with an error logged, when its field is absent or inaccessible.
 */
package com.norletor.commonframework;

import android.net.Uri;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Field;

public abstract class SMARTUserHandle {
    private static final String TAG = "SMARTUserHandle";

    public static final int USER_ALL = UserHandle.USER_ALL;
    public static final int USER_CURRENT = UserHandle.USER_CURRENT;
    public static final int USER_CURRENT_OR_SELF = UserHandle.USER_CURRENT_OR_SELF;
    /**
     * USER_DEFAULT, USER_OWNER and USER_SYSTEM share the value 0, so isDefaultUser and isOwnerUser
     * always give the same answer.
     */
    public static final int USER_DEFAULT = 0;
    public static final int USER_OWNER = 0;
    public static final int USER_SYSTEM = 0;

    public static final UserHandle ALL = getUserHandleFieldValue("ALL");
    public static final UserHandle CURRENT = getUserHandleFieldValue("CURRENT");
    public static final UserHandle CURRENT_OR_SELF = getUserHandleFieldValue("CURRENT_OR_SELF");
    public static final UserHandle OWNER = getUserHandleFieldValue("OWNER");

    /** @hide */
    public static int getUserHandle() {
        // Uses the hash code of the process's UserHandle as the user id.
        return android.os.Process.myUserHandle().hashCode();
    }

    /** @hide */
    public static boolean isDefaultUser() {
        return getUserHandle() == USER_SYSTEM;
    }

    /** @hide */
    public static boolean isOwnerUser() {
        return getUserHandle() == USER_OWNER;
    }

    /** @hide */
    public static Uri appendUriUserId(Uri uri, int userId) {
        return uri.buildUpon().authority(userId + "@" + uri.getAuthority()).build();
    }

    private static UserHandle getUserHandleFieldValue(String fieldName) {
        UserHandle handle = null;
        try {
            final Field field = UserHandle.class.getDeclaredField(fieldName);
            if (field != null) {
                // setAccessible allows reading fields that are not public.
                field.setAccessible(true);
                handle = (UserHandle) field.get(null);
            }
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Field not found: " + fieldName, e);
            return null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable access field: " + fieldName, e);
            return null;
        }

        // A field that exists but holds null is logged and still returned as null.
        if (handle == null) Log.e(TAG, "Field not found: " + fieldName);
        return handle;
    }
}

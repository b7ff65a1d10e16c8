/*
 * Calls ActivityManager's getCurrentUser through reflection and returns the user id, or 0 when the
 * lookup or the call throws.
 */
package android.content;

import android.app.ActivityManager;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class SMARTActivityManagerUtils {
    private static final String TAG = "SMARTActivityManagerUtils";

    /**
     * Wrapper methods for current user methods in ActivityManager.
     */
    public static int getCurrentUser(){
        int currentUserId = 0;
        try {
            Method _method = ActivityManager.class.getDeclaredMethod("getCurrentUser");
            _method.setAccessible(true);
            // If the target method is static, invoke ignores the receiver, so the class object
            // only fills that slot.
            currentUserId =  (Integer) _method.invoke(ActivityManager.class);
        }catch (Exception e){
            Log.e(TAG,"Error in getting current user",e);
        }
        return currentUserId;
    }

}

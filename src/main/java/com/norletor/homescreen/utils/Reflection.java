package com.norletor.homescreen.utils;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class, that contains helpful methods for android native classes.
 */

public final class Reflection {

    private Reflection() { }

    /**
     * Helper class for {@link android.app.ActivityManager ActivityManager}.
     */
    public static final class ActivityManagerProxy {

        private static final String TAG = "ActivityManagerProxy";

        private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

        static {
            //Make the returned bitmaps mutable
            sBitmapOptions.inMutable = true;
            sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        private ActivityManagerProxy() { }

        /**
         * Provides thumbnails of the specified activity.
         *
         * @param activityManager manager
         * @param taskId          of activity
         *
         * @return thumbnail or null if error occurred
         */
        public static Bitmap getActivityThumbnail(final ActivityManager activityManager, final int taskId) {
            try {
                // getTaskThumbnail is looked up by name at run time. If the method or the
                // mainThumbnail field is absent, the exception is caught and null is returned.
                final Method getTaskTnMethod = ActivityManager.class.getDeclaredMethod("getTaskThumbnail", int.class);
                getTaskTnMethod.setAccessible(true);
                // A null result makes the next line throw NullPointerException. That is caught as
                // well and also ends in null.
                final Object taskThumbnail = getTaskTnMethod.invoke(activityManager, taskId);
                final Field mainThumbnailField = taskThumbnail.getClass().getDeclaredField("mainThumbnail");
                mainThumbnailField.setAccessible(true);
                // The caller receives the Bitmap object held in the field itself.
                return (Bitmap) mainThumbnailField.get(taskThumbnail);
            } catch (Exception e) {
                Log.e(TAG, "Error during retrieving activity thumbnail has occurred!", e);
            }
            return null;
        }
    }

    /**
     * Helper class for {@link android.view.ViewGroup ViewGroup}.
     */
    public static final class ViewGroupProxy {

        private ViewGroupProxy() { }

        /**
         * Notifies child of the views dragging via the hidden ViewGroup method.
         *
         * @param vg parent view group
         * @param v  dragged child view
         */
        public static void notifyChildOfDrag(final ViewGroup vg, final View v) {
            try {
                // The hidden method is looked up by name. Its absence, an access failure, or an
                // exception thrown inside it all leave the caller unaware whether the child was
                // notified.
                final Method notifyChildOfDrag = ViewGroup.class.getDeclaredMethod("notifyChildOfDrag", View.class);
                notifyChildOfDrag.setAccessible(true);
                notifyChildOfDrag.invoke(vg, v);
            } catch (Exception e) {
                // failures are ignored
            }
        }
    }
}

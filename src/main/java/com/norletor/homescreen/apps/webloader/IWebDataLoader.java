package com.norletor.homescreen.apps.webloader;

import android.util.Log;

import java.util.List;

/**
 * Loader of web page data by JSoup.
 */
public interface IWebDataLoader {
    /**
     * Start the web page loading.
     * @param url web page url to load
     */
    void startLoading(final String url);
    /**
     * Start the multiple web pages loading.
     * @param urlList list of pages to load
     */
    void startLoading(final List<String> urlList);
    /**
     * Set the listener for loading progress.
     * @param listener result data listener
     */
    void setOnDataLoadedListener(final Listener listener);
    /**
     * Destroy the loader. Clean resources, reference on listener, cancel all working tasks.
     */
    void destroy();

    /**
     * Subclasses must handle loaded data. Failures are only logged unless onErrorLoading is
     * overridden.
     */
    abstract class Listener {
        private static final String TAG = "WebDataLoader";

        public abstract void onDataLoaded(final PageData pageData);

        /**
         * errorMsg can be null when the failure carries no message.
         */
        public void onErrorLoading(final String errorMsg) {
            Log.e(TAG, "Error occurred!: " + errorMsg);
        }
    }
}

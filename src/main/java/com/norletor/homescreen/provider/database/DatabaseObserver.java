/*
 * Base for classes that react to changes in the home-screen content provider. The constructor
 * builds one ContentObserver and forwards every onChange to onChangeOfContentObserver. start and
 * stop are handed the ContentResolver, and getContentObserver supplies the observer to use with
 * it. The getters give a subclass the database, access manager and preview manager it needs when a
 * change arrives.
 */
package com.norletor.homescreen.provider.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.utils.PreviewManager;

/**
 * Watches home-screen content URIs with one ContentObserver, whose changes arrive on the main
 * thread at onChangeOfContentObserver; subclasses choose the URIs in start and read the data
 * through the getters.
 */
public abstract class DatabaseObserver {
    private final Context mContext;
    private final ContentObserver mContentObserver;

    protected DatabaseObserver(Context context) {
        mContext = context;
        // A Handler on the main looper makes onChange, and so onChangeOfContentObserver, run on
        // the UI thread whatever thread sent the notification.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onChangeOfContentObserver(selfChange, uri);
            }
        };
    }

    public abstract void start(ContentResolver contentResolver);

    public abstract void stop(ContentResolver contentResolver);

    public abstract void onChangeOfContentObserver(boolean selfChange, Uri qualifyingUri);

    protected ContentObserver getContentObserver() {
        return mContentObserver;
    }

    protected Context getActivityContext() {
        return mContext;
    }

    protected AppDatabase getAppDatabase() {
        return AppDatabase.getAppDatabase(mContext);
    }

    protected IAccessManager getAccessManager() {
        return HomeScreenApp.getInstance().getAccessManager();
    }

    protected PreviewManager getPreviewFileManager() {
        // Built on each call from the application context's files directory, so the result does
        // not depend on which context was passed in.
        return PreviewManager.getPreviewFileManager(mContext.getApplicationContext().getFilesDir());
    }
}

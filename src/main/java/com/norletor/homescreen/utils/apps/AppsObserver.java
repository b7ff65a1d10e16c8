/*
 * Base for observers that watch content URIs. startTrackingChanges stores the listener and
 * registers one shared ContentObserver on each non-null URI, and every change is handed to the
 * subclass's onChange. Subclasses pass background work through setDisposable, where each new
 * Disposable disposes the previous one. stopTrackingChanges disposes the current work, drops the
 * listener and unregisters the observer.
 */
package com.norletor.homescreen.utils.apps;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;

public abstract class AppsObserver<T extends AppsObserver.AppsChangesListener> {
    protected final Context context;
    protected T listener;
    private SerialDisposable refreshAppsDisposable;
    /**
     * new Handler() binds to the looper of the constructing thread, so onChange runs on that
     * thread, and construction must happen on a thread that has a Looper.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            AppsObserver.this.onChange(uri);
        }
    };

    AppsObserver(Context context) {
        this.context = context;
    }

    protected abstract void onChange(Uri uri);

    public void stopTrackingChanges() {
        if (refreshAppsDisposable != null && !refreshAppsDisposable.isDisposed()) {
            refreshAppsDisposable.dispose();
        }
        refreshAppsDisposable = null;
        listener = null;
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    final void startTrackingChanges(T listener, Uri[] urls) {
        this.listener = listener;
        if (refreshAppsDisposable == null) {
            refreshAppsDisposable = new SerialDisposable();
        }
        for (Uri uri : urls) {
            if (uri != null) {
                // true also reports changes to descendant URIs.
                context.getContentResolver().registerContentObserver(uri,
                        true,
                        contentObserver);
            }
        }
    }

    /**
     * After stopTrackingChanges the field is null, so a disposable passed in is ignored rather
     * than tracked.
     */
    final void setDisposable(Disposable disposable) {
        if (refreshAppsDisposable != null && !refreshAppsDisposable.isDisposed()) {
            refreshAppsDisposable.set(disposable);
        }
    }

    interface AppsChangesListener {
    }
}

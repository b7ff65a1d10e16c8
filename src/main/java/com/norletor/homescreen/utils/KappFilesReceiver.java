/*
 * Turns a NEW_KAPP_FILE broadcast into a shortcut row and then tells the file view to refresh.
 * onReceive checks the four extras, builds and inserts the shortcut on an io thread, and sends a
 * local refresh broadcast on the main thread once the insert succeeds. register and unregister
 * must be paired for the same receiver and context, and unregister disposes the held subscription
 * first. Each accepted broadcast replaces that subscription, so only the latest one is disposed.
 */
package com.norletor.homescreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.provider.database.ShortcutDao;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * This class is responsible for:
 * - registering and unregistering receiver that receives information about the new kapp file added to the file system;
 * - receiving this information and updating the database accordingly.
 */
public final class KappFilesReceiver extends BroadcastReceiver{

    private static final String EXTRA_ID = "EntryId",
            EXTRA_NAME = "Name",
            EXTRA_APP_SOURCE = "AppSource",
            EXTRA_PATH = "Path",
            NEW_FILE_INTENT = "com.norletor.homescreen.NEW_KAPP_FILE";


    private Disposable disposable;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (NEW_FILE_INTENT.equals(intent.getAction())) {
            //KAPP file added
            final long id = intent.getLongExtra(EXTRA_ID, -1L);
            final String appSource = intent.getStringExtra(EXTRA_APP_SOURCE);
            final String name = intent.getStringExtra(EXTRA_NAME);
            final String path = intent.getStringExtra(EXTRA_PATH);
            if ((appSource != null)
                    && (name != null)
                    && (id != -1L)
                    && (path != null)) {

                //get access to shortcut dao
                disposable = Observable.fromCallable(() -> {
                    final HomeScreenApp app = HomeScreenApp.getInstance();

                    ShortcutDao shortcutDao = AppDatabase.getAppDatabase(app).shortcutDao();

                    //if title already exist in db it has priority. So no need to change it
                    Shortcut existingOldShortcut = shortcutDao.getWithUri(KappFilesHelper.getKappUriFromId(id));

                    final Shortcut shortcutToInsert;

                    // A stored non-empty name wins over the broadcast name. For example, a row
                    // named Lesson keeps that name even if the broadcast says file.kapp, while a
                    // missing row or an empty name takes the broadcast name.
                    if ((existingOldShortcut != null)               //filename exist in db
                            && !TextUtils.isEmpty(existingOldShortcut.name)) {  //filename is not empty

                        shortcutToInsert = KappFilesHelper.createShortcutFromKappFileData(id, existingOldShortcut.name, appSource, path);
                    } else {
                        shortcutToInsert = KappFilesHelper.createShortcutFromKappFileData(id, name, appSource, path);
                    }

                    app.getDatabaseWriter().insertShortcutAndRecentTable(shortcutToInsert);

                    // RxJava rejects null from a callable, so emit a non-null value
                    return true;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.norletor.homescreen.refreshfileview")), e -> e.printStackTrace()
                        );

            }
        }
    }

    public static void register(final Context context, final KappFilesReceiver kappFilesReceiver){
        context.registerReceiver(kappFilesReceiver, new IntentFilter(NEW_FILE_INTENT));
    }

    /**
     * Helper method to safely unregister the broadcast receiver.
     * @param kappFilesReceiver Receiver to unregister
     */
    public static void unregister(final Context context, final KappFilesReceiver kappFilesReceiver){
        // Disposing before unregistering stops a pending result from sending its refresh after the
        // receiver is gone.
        if((kappFilesReceiver.disposable != null) && !kappFilesReceiver.disposable.isDisposed()){
            kappFilesReceiver.disposable.dispose();
        }

        context.unregisterReceiver(kappFilesReceiver);
    }
}

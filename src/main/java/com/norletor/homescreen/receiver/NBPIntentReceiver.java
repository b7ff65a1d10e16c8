package com.norletor.homescreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.Shortcut;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The receiver capable to receive intent from NotebookPlayer.
 */
public class NBPIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "NBPlayerIntentReceiver";

    /** The action to inform a Lesson that corresponds to a shortcut is unavailable */
    public static final String ACTION_LESSON_UNAVAILABLE =
            "com.norletor.notebookplayer.intent.action.LESSON_MISSING";

    /** The extra to provide Lesson ID with the intent. */
    public static final String EXTRA_LESSON_ID = "com.norletor.notebookplayer.intent.extra.LESSON_ID";

    /** Only a sender that holds this permission, such as NotebookPlayer, is heard. */
    public static final String PERMISSION_LESSON_UNAVAILABLE = "com.norletor.homescreen.permission.LESSON_MISSING";

    private Disposable disposable = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // Process intent's action
        if (ACTION_LESSON_UNAVAILABLE.equals(intent.getAction())) {
            String lessonId = intent.getStringExtra(EXTRA_LESSON_ID);
            Log.d(TAG, "onReceive: lessonId = " + lessonId);
            if (!TextUtils.isEmpty(lessonId)) {
                disposable = Observable.fromCallable(() -> {
                    // get app DB
                    String csUri = "content://vnd.smart.notebookplayer.cs/" + lessonId;
                    HomeScreenApp instance = HomeScreenApp.getInstance();
                    Shortcut shortcut = AppDatabase.getAppDatabase(instance).shortcutDao().getWithUri(csUri);
                    if (shortcut != null) {
                        // remove lesson corresponds to shortcut from Recent of Favorite
                        instance.getDatabaseWriter().deleteRecentFavoriteAndShortcut(shortcut.id);
                    } else {
                        Log.e(TAG, "onReceive: shortcut doesn't exist for csUri = " + csUri);
                    }
                    // RxJava rejects null from a callable, so emit a non-null value
                    return true;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                                    // notify ui to reload files view
                                    Intent i = new Intent("com.norletor.homescreen.refreshfileview");

                                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                },
                                e -> e.printStackTrace());
            }
        }
    }

    public static void register(final Context context, final NBPIntentReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ACTION_LESSON_UNAVAILABLE), PERMISSION_LESSON_UNAVAILABLE, null);
    }

    public static void unregister(final Context context, final NBPIntentReceiver receiver) {
        Disposable disp = receiver.disposable;
        if (disp != null && !disp.isDisposed()) disp.dispose();
        context.unregisterReceiver(receiver);
    }
}

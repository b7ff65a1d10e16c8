/*
 * Runs database checks and writes for app shortcuts off the calling thread and reports back
 * through callbacks posted to the caller's Looper. checkIfAppIsAddedAndUpdate runs on a supplied
 * executor, marks each store app as added or not and rewrites stored shortcuts whose name, URI or
 * preview URI changed; checkIfAlreadyAdded does a similar added check for name and URL pairs on a
 * new thread. addWebApp inserts a shortcut and then stores its preview, while the update methods
 * change preview or title without any callback. Handlers are built from Looper.myLooper(), so
 * methods that post results need a calling thread with a Looper.
 */
package com.norletor.homescreen.addingapps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.provider.database.Shortcut;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DbQuery {

  private static final String TAG = "DbQuery";

  /**
   * Callback for checkIfAlreadyAdded: one DbCheckData per input pair, or null when the input was
   * empty.
   */
  interface DbCheckComplete {

    /**
     * For an added app, name and rowId come from the stored shortcut; otherwise name comes from
     * the search pair and rowId is -1.
     */
    class DbCheckData {
      public String name;
      public String url;
      boolean isAdded;
      long rowId;

      public DbCheckData(String name, String url, boolean isAdded, long rowId) {
        this.name = name;
        this.url = url;
        this.isAdded = isAdded;
        this.rowId = rowId;
      }
    }

    void onResult(@NonNull final UUID resultUUID, List<DbCheckData> checkData);
    void onError(@NonNull final UUID resultUUID);
  }
  /**
   * Receives the same app objects that were passed in, with isAdded set, or null when the input
   * list was empty.
   */
  interface OnDbCheckCallback {
    void onResult(@NonNull final UUID resultUUID, List<AppStoreAppsList.AppStoreApp> checkData);
    void onError(@NonNull final UUID resultUUID);
  }

  public interface OnGetShortcutCallback {
    void onResult(@NonNull final UUID resultUUID, Shortcut shortcut);
    void onError(@NonNull final UUID resultUUID);
  }

  /**
   * Reference-equal strings, including two nulls, are equal; a null lhs against a non-null rhs is
   * not, and a non-null lhs against a null rhs is not either because equalsIgnoreCase returns
   * false. E.g. ("Mail", "mail") gives true.
   */
  static boolean stringEqualsIgnoreCase(@Nullable String lhs, String rhs) {
    if (lhs == rhs) {
      return true;
    }
    if (lhs == null) {
      return false;
    }
    return lhs.equalsIgnoreCase(rhs);
  }

  public static Future<?> checkIfAppIsAddedAndUpdate(
      ExecutorService executorService,
      final AppDatabase db,
      final UUID uuid,
      final List<AppStoreAppsList.AppStoreApp> appsList,
      final OnDbCheckCallback callback) {
    final UUID resultUUID = UUID.fromString(uuid.toString());
    final Looper curLooper = Looper.myLooper();
    // For an empty or null list no task is submitted; onResult(null) is posted rather than called
    // so the callback runs after the caller unwinds, and null is returned in place of a Future.
    if (appsList == null || appsList.size() == 0) {
      // post message to the thread in case it is needed and let it unwind
      new Handler(curLooper).post(new Runnable() {
        @Override
        public void run() {
          callback.onResult(resultUUID, null);
        }
      });
      return null;
    }

    Future<?> future = executorService.submit(new Runnable() {
      @Override
      public void run() {
        try {
          for (AppStoreAppsList.AppStoreApp appFetched : appsList) {
            // Checking between apps lets cancel(true) on the returned Future stop the loop; the
            // thrown exception lands in the catch, which reports onError.
            if (Thread.currentThread().isInterrupted()) {
              Log.d(TAG, "Checking if app is added interrupted.");
              throw new InterruptedException();
            }
            // Out-parameter that isAppStoreAppAlreadyAdded fills with whether the remote id is
            // already stored.
            Holder<Boolean> isAppStoreAppAdded = new Holder<Boolean>(false);
            Shortcut shortcut = DbOperations.isAppStoreAppAlreadyAdded(db, appFetched.remoteId, isAppStoreAppAdded);
            // The input objects are changed in place; the callback receives these same objects.
            appFetched.isAdded = isAppStoreAppAdded.value;
            boolean updateShortcut = false;
            // Candidate shortcut built from the fetched data, compared with the stored one field
            // by field below.
            Shortcut newShortcut = DatabaseInitializer.createCSWebAppShortcut(
                appFetched.url, appFetched.name, appFetched.remoteId, appFetched.preview);
            // Only apps that are added and have a stored shortcut can need an update.
            if (!appFetched.isAdded || shortcut == null) {
              continue;
            }
            // When the preview URI differs, the stored preview for that shortcut id is saved as
            // null.
            if (!stringEqualsIgnoreCase(
                newShortcut.previewUri, shortcut.previewUri)) {
              updateShortcut = true;
              DbOperations.savePreview(db, shortcut.id, null);
            }
            if (!stringEqualsIgnoreCase(newShortcut.name, shortcut.name)
                || !stringEqualsIgnoreCase(newShortcut.uri, shortcut.uri)) {
              updateShortcut = true;
            }
            if (updateShortcut) {
              // Giving the candidate the stored id makes the update target the existing row.
              newShortcut.id = shortcut.id;
              db.shortcutDao().updateShortcuts(newShortcut);
            }
          }
          // Posted only after every app is processed, so the callback sees the complete isAdded
          // flags.
          new Handler(curLooper).post(new Runnable() {
            @Override
            public void run() {
              callback.onResult(resultUUID, appsList);
            }
          });
        } catch (Exception ex) {
          Log.e(TAG, "Exception while performing db query: ", ex);
          if (callback != null) {
            new Handler(curLooper).post(new Runnable() {
              @Override
              public void run() {
                callback.onError(resultUUID);
              }
            });
          }
        }
      }
    });
    return future;
  }

  /**
   * Each pair is (name, url) and is looked up by its url; the work runs on a new thread that is
   * already started when it is returned.
   */
  public static Thread checkIfAlreadyAdded(
      final AppDatabase db,
      final UUID uuid,
      final List<Pair<String, String>> searchResult,
      final DbCheckComplete callback) {
    final UUID resultUUID = UUID.fromString(uuid.toString());
    final Looper curLooper = Looper.myLooper();
    if (searchResult == null || searchResult.size() == 0) {
      // post message to the thread in case it is needed and let it unwind
      new Handler(curLooper).post(new Runnable() {
        @Override
        public void run() {
          callback.onResult(resultUUID, null);
        }
      });
      return null;
    }

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          List<DbCheckComplete.DbCheckData> returnData = new ArrayList<>();
          for (Pair<String, String> appData : searchResult) {
            Holder<Boolean> isAdded = new Holder<Boolean>(false);
            Shortcut shortcut = DbOperations.isWebAppAlreadyAdded(db, appData.second, isAdded);
            // E.g. an unstored pair ("News", u) yields DbCheckData("News", u, false, -1); a stored
            // one takes the shortcut's own name and id.
            returnData.add(isAdded.value ? new DbCheckComplete.DbCheckData(shortcut.name, appData.second, isAdded.value, shortcut.id) :
                new DbCheckComplete.DbCheckData(appData.first, appData.second, isAdded.value, -1));

          }
          new Handler(curLooper).post(new Runnable() {
            @Override
            public void run() {
              callback.onResult(resultUUID, returnData);
            }
          });
        } catch (Exception ex) {
          Log.e(TAG, "Exception while performing db query: ", ex);
          if (callback != null) {
            new Handler(curLooper).post(new Runnable() {
              @Override
              public void run() {
                callback.onError(resultUUID);
              }
            });
          }
        }
      }
    });
    t.start();
    return t;
  }

  interface DbAddWebAppComplete {
    void onResult(@NonNull final Object senderId, long rowId);
    void onError(@NonNull final Object senderId);
  }

  /**
   * senderId is passed back unchanged to the callback so the caller can tell which request
   * finished.
   */
  public static Thread addWebApp(final AppDatabase db,
                                    @NonNull final Object senderId,
                                    final String name,
                                    final String url,
                                    final Bitmap preview,
                                    final String remoteId,
                                    final String previewUrl,
                                    final DbAddWebAppComplete callback) {
    final Looper curLooper = Looper.myLooper();
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The insert must come first because its returned rowId is the key under which the
          // preview is saved.
          long rowId = DbOperations.insertWebAppIntoApps(
              db, url, name, remoteId, previewUrl);
          DbOperations.savePreview(db, rowId, preview);
          new Handler(curLooper).post(new Runnable() {
            @Override
            public void run() {
              callback.onResult(senderId, rowId);
            }
          });
        } catch (Exception ex) {
          Log.e(TAG, "Exception while performing db query: ", ex);
          if (callback != null) {
            new Handler(curLooper).post(new Runnable() {
              @Override
              public void run() {
                callback.onError(senderId);
              }
            });
          }
        }
      }
    });
    t.start();
    return t;
  }

  /**
   * Saves the preview on a new, already started thread with no callback; failures are only logged.
   */
  public static Thread updateFavIcon(
      final AppDatabase db,
      final long rowId,
      final Bitmap favIcon) {
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          DbOperations.savePreview(db, rowId, favIcon);
        } catch (Exception ex) {
          Log.e(TAG, "Exception while updating preview.", ex);
        }
      }});
    t.start();
    return t;
  }

  /**
   * Same pattern as updateFavIcon, but preview and title are written in one DbOperations call.
   */
  public static Thread updateFavIconAndTitle(
      final AppDatabase db,
      final long rowId,
      final String name,
      final Bitmap favIcon) {
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          DbOperations.updatePreviewAndTitle(db, rowId, favIcon, name);
        } catch (Exception ex) {
          Log.e(TAG, "Exception while updating preview.", ex);
        }
      }});
    t.start();
    return t;
  }

  /**
   * Writes the new name with the current time as timestamp, unless the row is gone or the user
   * edited the name.
   */
  public static Thread updateTitle(
      final AppDatabase db,
      final long rowId,
      final String name) {
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Shortcut existingShortcut = db.shortcutDao().getWithId(rowId);
          if (existingShortcut == null) {
            // shortcut already deleted: no need to update
            return;
          }
          if (existingShortcut.nameEditedByUser) {
            // name has been edited by user. do not overwrite.
            return;
          }
          db.shortcutDao().updateName(rowId, name, System.currentTimeMillis());
        } catch (Exception ex) {
          Log.e(TAG, "Exception while updating preview.", ex);
        }
      }});
    t.start();
    return t;
  }
}

/*
 * Answers keyword searches over app lists by fetching the full list for a platform once through
 * ContentService, caching it under a key of accept-language and industry filter, and filtering app
 * names locally on later calls. getAppsForKeyword checks the listener and the caller's Looper,
 * then getAppsHelper either filters the cached list at once or starts a fetch whose callback
 * refreshes the cache and then filters. Once the Looper check passes, results and errors reach the
 * listener by a post to the caller's Looper. Web and Android lists are cached in separate fields.
 */
package com.norletor.homescreen.addingapps;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;
import com.norletor.homescreen.apps.Industry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import timber.log.Timber;

class ContentServiceSearch {

  /**
   * Last fetched full list per platform; null until the first successful fetch and set back to
   * null when a fetch fails.
   */
  private List<AppStoreAppsList.AppStoreApp> cachedWebAppsList = null;
  private List<AppStoreAppsList.AppStoreApp> cachedAndroidAppsList = null;
  /**
   * Each key is the [acceptLang, industryFilter] list of the request that filled the matching
   * list; a cached list is reused only when a new request's key equals the stored one.
   */
  private List<Object> cachedWebAppsKey = null;
  private List<Object> cachedAndroidAppsKey = null;


  ContentServiceSearch() {
  }

  /** Perform search by keyword on query, return future result
   */
  Future<?> getAppsForKeyword(@NonNull final ExecutorService executorService,
                              @NonNull final UUID uuid,
                              String acceptLang,
                              final String keyword,
                              boolean isWebApps,
                              Industry industryFilter,
                              final ContentService.CSAppsListener listener) {
    // With no listener there is nobody to report to, so no work starts and null is returned.
    if (listener == null) {
      return null;
    }

    // A new UUID with the same value; it tags the result on the cache-hit path, while the original
    // uuid is passed on to the fetch.
    UUID requestId = UUID.fromString(uuid.toString());
    // Results are posted back to this thread's Looper, so a thread without one gets onError
    // synchronously and no search starts.
    final Looper curLooper = Looper.myLooper();
    if (curLooper == null) {
      listener.onError(requestId);
      Timber.e("Cannot get looper in getAppsForKeyword.");
      return null;
    }
    return getAppsHelper(
        executorService, curLooper, uuid, requestId, acceptLang, isWebApps, keyword, industryFilter, listener);
  }

  /**
   * Returns null for a null or empty list, a copy of the whole list for a null or empty keyword,
   * else a new list of apps whose name contains the keyword ignoring case; e.g. keyword "Mail"
   * keeps "Gmail" and "mailbox". Both sides are lowercased here, so callers need not lowercase the
   * keyword.
   */
  private List<AppStoreAppsList.AppStoreApp> filterWithKeyword(List<AppStoreAppsList.AppStoreApp> appsList,
                                                               final String lcKeyword) {
    if (CollectionUtils.isEmpty(appsList)) {
      return null;
    }
    if (TextUtils.isEmpty(lcKeyword)) {
      return new ArrayList<>(appsList);
    }
    String finalLcKeyword = lcKeyword.toLowerCase();
    List<AppStoreAppsList.AppStoreApp> newAppsList = new ArrayList<>();
    for (AppStoreAppsList.AppStoreApp app : appsList) {
      if (app.name.toLowerCase().contains(finalLcKeyword)) {
        newAppsList.add(app);
      }
    }
    return newAppsList;
  }

  private List<AppStoreAppsList.AppStoreApp> getCachedList(boolean isWebApps) {
    return isWebApps ? cachedWebAppsList : cachedAndroidAppsList;
  }
  private void setCachedList(List<AppStoreAppsList.AppStoreApp> list, boolean isWebApps) {
    if (isWebApps) {
      cachedWebAppsList = list;
    } else {
      cachedAndroidAppsList = list;
    }
  }

  private Future<?> getAppsHelper(@NonNull final ExecutorService executorService,
                                  @NonNull final Looper curLooper,
                                  @NonNull final UUID aidlRequestId,
                                  @NonNull final UUID requestId,
                                  String acceptLang,
                                  final boolean isWebApps,
                                  final String keyword,
                                  Industry industryFilter,
                                  final ContentService.CSAppsListener listener) {
    // Arrays.asList compares element by element with equals, so a request with the same language
    // and an equal industry matches the stored key; a null language or filter matches a stored
    // null.
    final List<Object> cacheKey = Arrays.asList(acceptLang, industryFilter);
    // On a key mismatch the cache counts as absent even though the field still holds the older
    // list; a successful fetch overwrites it.
    final List<AppStoreAppsList.AppStoreApp> cachedList =
        cacheKey.equals(isWebApps ? cachedWebAppsKey : cachedAndroidAppsKey) ? getCachedList(isWebApps) : null;
    String[] platfromFilter = isWebApps ? ContentService.PLATFORM_WEB_APP : ContentService.PLATFORM_ANDROID_APP;
    // Built before branching so both the fetch callbacks and the cache-hit path post to the
    // caller's Looper.
    Handler handler = new Handler(curLooper);

    // A null or empty cached list both trigger a fetch, so an empty result is never served as a
    // cache hit.
    if (CollectionUtils.isEmpty(cachedList)) {
      // get the list platform
      return ContentService.getAppsForCategory(
          executorService,
          aidlRequestId,
          null,
          acceptLang,
          platfromFilter,
          industryFilter,
          new ContentService.CSAppsListener() {
            @Override
            public void onResult(@NonNull UUID responseId,AppStoreAppsList appsList) {
              // Key and list for the platform are updated together before filtering, so the next
              // request with the same key hits the cache.
              if (isWebApps) {
                cachedWebAppsKey = cacheKey;
              } else {
                cachedAndroidAppsKey = cacheKey;
              }
              // The whole unfiltered list is cached so later keywords can be served from it
              // without fetching.
              setCachedList(appsList.appsList, isWebApps);
              AppStoreAppsList csAppsList = new AppStoreAppsList();
              csAppsList.appsList = filterWithKeyword(getCachedList(isWebApps), keyword);
              // The listener receives the response id given by ContentService, not the local
              // requestId.
              handler.post(()->listener.onResult(responseId, csAppsList));
            }

            @Override
            public void onError(@NonNull UUID responseId) {
              // cached list is invalid
              setCachedList(null, isWebApps);
              handler.post(()->listener.onError(responseId));
            }
          }
      );
    } else {
      // Cache hit: the result is still posted rather than delivered directly, so the listener runs
      // on the Looper after this call returns; null is returned because no background task exists.
      AppStoreAppsList csAppsList = new AppStoreAppsList();
      csAppsList.appsList = filterWithKeyword(getCachedList(isWebApps), keyword);
      handler.post(()->listener.onResult(requestId, csAppsList));
      return null;
    }
  }
}

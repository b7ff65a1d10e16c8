/*
 * Runs as an IntentService that asks the content store for web apps changed since a stored time
 * stamp, follows its paging, and writes each app into the database. onCreate must open the
 * database before onHandleIntent can work, and onDestroy drops it. The stored stamp advances only
 * after every database write succeeded, so a failed run is fetched again from the same point next
 * time. When at least one app changed, observers of the shortcuts URI are notified so they can
 * reload.
 */
package com.norletor.homescreen.apps.csupdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norletor.homescreen.addingapps.AppStoreAppsList;
import com.norletor.homescreen.addingapps.ContentService;
import com.norletor.homescreen.apps.Industry;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DbOperations;
import com.norletor.homescreen.utils.HomeScreenPreferences;

import java.util.List;

import timber.log.Timber;

/**
 * Update the common web apps using Content Store API.
 */
public class UpdateService extends IntentService {
    /**
     * Set in onCreate and cleared in onDestroy; onHandleIntent does nothing while it is null.
     */
    private AppDatabase mAppDatabase = null;

    public UpdateService() {
        super("CSUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppDatabase = AppDatabase.getAppDatabase(this);
    }

    @Override
    public void onDestroy() {
        mAppDatabase = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (mAppDatabase == null) {
            Timber.e("error, database cannot be null.");
            return;
        }
        // The stamp is sent as a filter, so only apps changed after it are returned.
        String stampToUpdate = getTimeStampFromPreference(this);
        AppStoreAppsList appsList = getWebAppsUpdateList(stampToUpdate);
        // A null list means the fetch threw; nothing is written and the stamp stays as it was.
        if(appsList != null && appsList.appsList != null) {
            UpdateResult updateResult = updateWebAppsDatabase(mAppDatabase, appsList.appsList, false);
            if (updateResult.updateSuccess) {
                // The new stamp is saved only when the server returned one that differs from the
                // stamp just used.
                if (appsList.timeStamp != null && !appsList.timeStamp.equals(stampToUpdate)) {
                    saveTimeStampToPreference(this, appsList.timeStamp);
                    Timber.d("Updating time stamp to: %s", appsList.timeStamp);
                }
                // Change notification is sent only if some app's update reported a change.
                if (updateResult.appUpdated) {
                    getContentResolver().notifyChange(HomeScreenContract.CONTENT_URI_SHORTCUTS, null);
                }
            } else {
                Timber.e("Error when updating database, not updating time stamp.");
            }
        }
    }

    /**
     * Makes a first request with no page token, then requests each nextPageToken in turn and
     * appends every page's apps into one list. The returned stamp is the last page's. Any
     * exception, from the network or from JSON parsing, drops all pages fetched so far and returns
     * null.
     */
    private AppStoreAppsList getWebAppsUpdateList(final String timeStamp) {
        String filterTypes[] = new String[] {
            "WEB"
        };
        AppStoreAppsList totalList = null;
        String previousToken = null;
        try {
            Industry industry = Industry.getBoardIndustry(getApplicationContext());
            String result = ContentService.getAppsResponse(null, null, null, timeStamp, filterTypes, industry, 0, null);
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(result).getAsJsonObject();
            AppStoreAppsList appList = new AppStoreAppsList();
            AppStoreAppsList storeData = ContentService.parseAppStoreData(json);
            appList.timeStamp = storeData.timeStamp;
            appList.appsList.addAll(storeData.appsList);
            // Paging stops when the token is null or empty, or when it equals the token just used,
            // which keeps a repeated token from looping forever. For example, tokens "a", "b" then
            // "" give three requests.
            while ((storeData.nextPageToken != null && storeData.nextPageToken.length() > 0) &&
                    (previousToken == null || !previousToken.equals(storeData.nextPageToken))) {
                previousToken = storeData.nextPageToken;
                String str = ContentService.getAppsResponse(null, null, storeData.nextPageToken, timeStamp, filterTypes, industry, 0, null);
                JsonParser repeatParser = new JsonParser();
                JsonObject repeatJson = repeatParser.parse(str).getAsJsonObject();
                storeData = ContentService.parseAppStoreData(repeatJson);
                appList.timeStamp = storeData.timeStamp;
                appList.appsList.addAll(storeData.appsList);
            }
            totalList = appList;
        } catch (Exception ex) {
            Timber.d(ex, "Exception while getting updated apps from CS.");
        }
        return totalList;
    }

    /**
     * Applies each app through DbOperations.updateCSWebApp and ORs the flags it returns. On any
     * exception it returns both flags false, even though apps before the failing one may already
     * have been written.
     */
    private UpdateResult updateWebAppsDatabase(AppDatabase appDatabase, List<AppStoreAppsList.AppStoreApp> appList, Boolean extraParam){
        UpdateResult result = new UpdateResult();
        Boolean appUpdated = false;
        try {
            for (AppStoreAppsList.AppStoreApp app : appList) {
                Boolean iconUpdated = DbOperations.updateCSWebApp(appDatabase, app.url, app.name, app.remoteId, app.preview);
                // Once one app reports a change the flag stays true for the rest of the loop.
                appUpdated = appUpdated | iconUpdated;
            }
        }catch(Exception ex){
            Timber.e(ex, "Exception caught when updating web app.");
            return result;
        }
        result.updateSuccess = true;
        result.appUpdated = appUpdated;
        return result;
    }

    private String getTimeStampFromPreference(Context context) {
        return HomeScreenPreferences.getInstance(context).getAppStoreLastUpdateTimeStamp();
    }

    private void saveTimeStampToPreference(Context context, final String timeStamp) {
        HomeScreenPreferences.getInstance(context).setAppStoreWebAppsLastUpdate(timeStamp);
    }
}

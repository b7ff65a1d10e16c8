/*
 * Sits between the adding-apps code and the shared AppsManagerWrapper: it queues install requests
 * until the wrapper accepts them, and passes app state changes to listeners registered per App.
 * init must be called before wrapper callbacks arrive, and cleanUp stops them. onServiceConnected
 * retries the queue, while single state changes and full app lists are dispatched through
 * callListener.
 */
package com.norletor.homescreen.addingapps;

import com.norletor.commonframework.app.model.App;
import com.norletor.commonframework.app.model.AppInfo;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.utils.apps.AppsManagerWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppsManagerHelper {

    private final AppsManagerWrapper appsManagerWrapper;
    /**
     * Apps whose install the wrapper has not yet accepted; as a set, queuing an equal App again
     * adds no duplicate.
     */
    private final Set<App> mInstallSet = new HashSet<>();
    /**
     * Listeners keyed by App; an AppInfo whose app has no entry is dropped without notice.
     */
    private final Map<App, Set<AppStateListener>> mListenerMap = new HashMap<>();
    private final AppsManagerWrapper.AppsManagerListener mAppsManagerListener
            = new AppsManagerWrapper.AppsManagerListener() {

        @Override
        public void onAppStateChanged(AppInfo appInfo) {
            callListener(appInfo);
        }

        @Override
        public void onServiceConnected() {
            tryInstallNow();
        }

        @Override
        public void onAllAppsRequested(List<AppInfo> allApps) {
            for (AppInfo app : allApps) {
                callListener(app);
            }
        }
    };

    AppsManagerHelper() {
        appsManagerWrapper = HomeScreenApp.getInstance().getAppsManager();
    }

    public void init() {
        appsManagerWrapper.addListener(mAppsManagerListener);
    }

    void cleanUp() {
        appsManagerWrapper.removeListener(mAppsManagerListener);
        clearListeners();
    }

    /**
     * Also empties the pending install queue, so apps queued before this are never retried.
     */
    void clearListeners() {
        mListenerMap.clear();
        mInstallSet.clear();
    }

    private void callListener(AppInfo appInfo) {
        if (mListenerMap.containsKey(appInfo.app)) {
            Set<AppStateListener> listenerSet = mListenerMap.get(appInfo.app);
            if (listenerSet != null) {
                for (AppStateListener listener : listenerSet) {
                    listener.onStateChanged(appInfo);
                }
            }
        }
    }

    void installApp(App app) {
        mInstallSet.add(app);
        tryInstallNow();
    }

    /**
     * Removes each app the wrapper reports as accepted; refused ones stay queued for the next
     * attempt, such as the one made from onServiceConnected.
     */
    private void tryInstallNow() {
        Iterator<App> iterator = mInstallSet.iterator();
        while(iterator.hasNext()) {
            App app = iterator.next();
            if(appsManagerWrapper.install(app)) {
                iterator.remove();
            }
        }
    }

    void deleteApp(String packageName) {
        appsManagerWrapper.delete(packageName);
    }

    void requestAllApps() {
        appsManagerWrapper.requestAllBoardApps();
    }

    @FunctionalInterface
    interface AppStateListener {
        void onStateChanged(AppInfo appInfo);
    }

    /**
     * Null listeners are ignored; the per-app set is created on first registration, and adding the
     * same listener twice keeps one entry.
     */
    void listenForAppStateChange(App app, AppStateListener listener) {
        if (listener != null) {
            Set<AppStateListener> listenerSet = mListenerMap.get(app);
            if (listenerSet == null) {
                listenerSet = new HashSet<>();
                mListenerMap.put(app, listenerSet);
            }
            listenerSet.add(listener);
        }
    }

}

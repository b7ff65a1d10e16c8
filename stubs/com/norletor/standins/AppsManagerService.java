/*
 * Stand-in for the board's apps manager (com.norletor.appsmanager/.AppsProxyService): it reports
 * the launcher apps that PackageManager knows as the board apps, installs a store app by
 * downloading its file and reporting each state, deletes and stops apps, and keeps the
 * notification switch of each package. Every change goes to all subscribed callbacks.
 */
package com.norletor.standins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.norletor.commonframework.app.IAppCallback;
import com.norletor.commonframework.app.IAppsService;
import com.norletor.commonframework.app.State;
import com.norletor.commonframework.app.model.App;
import com.norletor.commonframework.app.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsManagerService extends IAppsService.Stub {
    private final Context context;
    private final List<IAppCallback> callbacks = new ArrayList<>();
    /** Store apps this stand-in installed, by package. */
    private final Map<String, App> installed = new LinkedHashMap<>();
    /** Packages being downloaded or installed; a delete meanwhile cancels the install. */
    private final java.util.Set<String> installing = new java.util.HashSet<>();
    public final List<String> deleted = new ArrayList<>();
    public final Map<String, Boolean> notificationsEnabled = new HashMap<>();
    public final List<String> stopped = new ArrayList<>();

    public AppsManagerService(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void subscribe(IAppCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public synchronized void unsubscribe(IAppCallback callback) {
        callbacks.removeIf(known -> known.asBinder() == callback.asBinder());
    }

    private synchronized List<AppInfo> boardApps() {
        PackageManager packageManager = context.getPackageManager();
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!deleted.contains(packageName)) {
                String title = String.valueOf(info.loadLabel(packageManager));
                apps.put(packageName, new AppInfo(new App(title, packageName, null), State.INSTALLED));
            }
        }
        for (App app : installed.values()) {
            apps.put(app.packageName, new AppInfo(app, State.INSTALLED));
        }
        return new ArrayList<>(apps.values());
    }

    private State stateOf(App app) {
        for (AppInfo info : boardApps()) {
            if (info.app.equals(app)) {
                return info.state;
            }
        }
        return State.NOT_INSTALLED;
    }

    @Override
    public void requestAllBoardApps() throws RemoteException {
        List<AppInfo> apps = boardApps();
        for (IAppCallback callback : callbacks()) {
            callback.onAllAppsRequested(apps);
        }
    }

    @Override
    public void requestAllBoardAppsForNotificationCenter() throws RemoteException {
        List<AppInfo> apps = boardApps();
        for (IAppCallback callback : callbacks()) {
            callback.onAllAppsForNotificationCenterRequested(apps);
        }
    }

    @Override
    public void requestBoardAppState(App app) throws RemoteException {
        AppInfo info = new AppInfo(app, stateOf(app));
        for (IAppCallback callback : callbacks()) {
            callback.onAppStateRequested(info);
        }
    }

    /**
     * Downloads the app's file on a worker thread and reports each state; a failed download ends
     * in ERROR, a delete before the install ends it there.
     */
    @Override
    public void install(App app) {
        synchronized (this) {
            installing.add(app.packageName);
        }
        new Thread(() -> {
            try {
                report(app, State.PENDING_DOWNLOAD);
                report(app, State.DOWNLOADING);
                File apk = new File(context.getCacheDir(), app.packageName + ".apk");
                try (InputStream in = new URL(app.apkUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                synchronized (this) {
                    if (!installing.contains(app.packageName)) return;
                }
                report(app, State.DOWNLOADED);
                report(app, State.PENDING_INSTALL);
                report(app, State.INSTALLING);
                installPackage(app, apk);
                synchronized (this) {
                    installing.remove(app.packageName);
                    installed.put(app.packageName, app);
                    deleted.remove(app.packageName);
                }
                report(app, State.INSTALLED);
            } catch (Exception e) {
                try {
                    report(app, State.ERROR);
                } catch (RemoteException ignored) {
                    // the subscriber is gone
                }
            }
        }, "AppsManagerService.install").start();
    }

    /** Hands the downloaded file to the board's package installer, which the host provides. */
    protected void installPackage(App app, File apk) {
    }

    @Override
    public void deleteByPackage(String packageName) throws RemoteException {
        App app = new App(null, packageName, null);
        report(app, State.DELETING);
        synchronized (this) {
            installing.remove(packageName);
            installed.remove(packageName);
            deleted.add(packageName);
        }
        report(app, State.DELETED);
    }

    @Override
    public synchronized void stopApp(String packageName) {
        stopped.add(packageName);
    }

    @Override
    public synchronized void setNotificationsEnabledForPackage(String packageName, boolean enabled) {
        notificationsEnabled.put(packageName, enabled);
    }

    private synchronized List<IAppCallback> callbacks() {
        return new ArrayList<>(callbacks);
    }

    private void report(App app, State state) throws RemoteException {
        AppInfo info = new AppInfo(app, state);
        for (IAppCallback callback : callbacks()) {
            callback.onAppStateChanged(info);
        }
    }
}

/*
 * A started service that cannot be bound and that owns removable-storage handling, plus upload
 * handling for users other than the default one, with both wired to one static event bus. onCreate
 * builds these helpers and publishes the instance through a static field. onStartCommand asks the
 * upload service to resume on each start, and onDestroy tears the helpers down and clears the
 * field. The static setters forward to UploadService statics, so they work without a running
 * instance.
 */
package com.norletor.homescreen.services.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.globals.GlobalEntitlementProvider;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.receiver.TouchAvailabilityReceiver;
import com.norletor.homescreen.services.internal.removablestorage.RemovableStorageService;
import com.norletor.homescreen.services.internal.upload.FileUploadTracker;
import com.norletor.homescreen.services.internal.upload.UploadService;
import com.norletor.userserviceclient.EntitlementProvider;

import java.io.File;

import timber.log.Timber;

public class HomeScreenService extends Service {

	/**
	 * Static and exposed separately as subscriber and publisher, so subscriptions survive the
	 * service being recreated.
	 */
	private static final HomeScreenServiceEventBus sEventBus = new HomeScreenServiceEventBus();
	public static HomeScreenService sHomeScreenService = null;

	public static IHomeScreenServiceEventSubscriber getEventBus()  {
		return sEventBus;
	}

	public static IHomeScreenServiceEventPublisher getEventBusPublisher()  {
		return sEventBus;
	}

	private RemovableStorageService mRemovableStorageService;
	private UploadService mUploadService;
	private FileUploadTracker mFileUploadTracker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Timber.d("OnCreate");

		mRemovableStorageService = new RemovableStorageService(getApplicationContext(), sEventBus,
				HomeScreenApp.getInstance().getRemovableStorageManager(),
				SharedFileManager.getInstance(getApplicationContext()),
				new TouchAvailabilityReceiver());

		mFileUploadTracker = new FileUploadTracker(getApplicationContext());

		// mUploadService stays null for the default user, which is why every later use is
		// null-checked.
		if (!SMARTUserHandle.isDefaultUser()) {
			EntitlementProvider entitlementProvider = GlobalEntitlementProvider.getProvider(this);
			mUploadService = new UploadService(getApplicationContext(), sEventBus, HomeScreenApp.getInstance().getAccessManager(),
					SharedFileManager.getInstance(getApplicationContext()), AppDatabase.getAppDatabase(getApplicationContext()),
					mFileUploadTracker, entitlementProvider);
		}

		sHomeScreenService = this;
	}

	public FileUploadTracker getFileUploadTracker() {
		return mFileUploadTracker;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Timber.d("OnStartCommand");

		if (mUploadService != null) {
			mUploadService.uploadAfterStart();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and restarts uploads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		Timber.d("OnDestroy");

		mRemovableStorageService.destroy();
		if (mUploadService != null) {
			mUploadService.destroy();
		}
		// Cleared before super.onDestroy so readers of the static field stop reaching a destroyed
		// service.
		sHomeScreenService = null;
		super.onDestroy();
	}

	public static void setUploadErrorListener(UploadService.UploadErrorListener listener){
		UploadService.setUploadErrorListener(listener);
	}

	public void notifyErrorListener(){
		if (mUploadService != null) {
			mUploadService.notifyListener();
		}
	}

	public static void setUploadExclusionFile(File file) {
		UploadService.setUploadExclusionFile(file);
	}

}

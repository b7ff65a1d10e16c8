/*
 * Watches removable storage mount and unmount events: a mount shows a USB prompt, and an unmount
 * resets a saved USB source preference and removes shortcuts stored under the device path. The
 * constructor first reconciles stored shortcuts with the currently mounted devices, then
 * subscribes to the database model's removal notifications, which it republishes on the event bus
 * as RemovableStorageDatabaseEntriesRemovedEvent, and to the storage event stream. Both
 * subscriptions live in the two Disposable fields, and destroy() must be called to dispose them,
 * stop the database model and, on Phantom Train devices, unregister the receiver that subscribing
 * registered.
 */
package com.norletor.homescreen.services.internal.removablestorage;

import android.content.Context;
import android.content.IntentFilter;
import android.os.SMARTBuild;
import android.util.Pair;

import com.norletor.filemanager.IFileManager;
import com.norletor.homescreen.files.newfiles.NewFilesUtil;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.receiver.TouchAvailabilityReceiver;
import com.norletor.homescreen.services.internal.IHomeScreenServiceEventPublisher;
import com.norletor.homescreen.services.internal.events.RemovableStorageDatabaseEntriesRemovedEvent;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.homescreen.utils.apps.NativeApps;
import com.norletor.storagemanager.IRemovableStorageManager;
import com.norletor.storagemanager.StorageEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Service to listen to removable storage changes, prompt the user when such an event occurs, and publish events
 * for clients to react.
 */
public class RemovableStorageService {

    /**
     * Paths starting with this prefix are internal storage, so unmount events for them skip hiding
     * the prompt and removing shortcuts.
     */
    private static final String EMULATED_STORAGE = "/storage/emulated";

    private Context mContext;

    private IHomeScreenServiceEventPublisher mEventBus;
    private TouchAvailabilityReceiver mReceiver;
    private IRemovableStorageManager mStorageManager;
    private StorageDatabaseModel mDatabaseModel;

    private StoragePromptView mStoragePromptView;

    private Disposable mDatabaseUpdatedDisposable;
    private Disposable mTrackingRemovableStorageEventsDisposable;

    /**
     * Reconciliation starts before the subscriptions exist, and the model's removal stream is a
     * PublishSubject, so any removal it reports before startObservingDatabaseUpdates subscribes is
     * not republished.
     */
    public RemovableStorageService(Context context, IHomeScreenServiceEventPublisher eventBus, IRemovableStorageManager storageManager, IFileManager fileManager, TouchAvailabilityReceiver receiver){
        mContext = context;
        mEventBus = eventBus;
        mStorageManager = storageManager;
        mReceiver = receiver;

        mDatabaseModel = new StorageDatabaseModel(context, storageManager, fileManager);
        mStoragePromptView = new StoragePromptView(context);

        //To prevent the scenario where the device was unmounted while the device this service was not running,
        // check against what is mounted, and remove shortcuts that aren't.
        mDatabaseModel.reconcileMountedWithDatabase();

        startObservingDatabaseUpdates();
        startObservingRemovableStorageEvents();
    }

    /**
     * The receiver is unregistered only under the same Phantom Train check that decides whether
     * subscribing registered it.
     */
    public void destroy() {
        stopObservingRemovableStorageEvents();
        stopObservingDatabaseUpdates();
        mDatabaseModel.destroy();
        if(SMARTBuild.isPhantomTrain())
            mContext.unregisterReceiver(mReceiver);
    }

    //Called in constructor.
    private void startObservingDatabaseUpdates(){
        // Disposing first means a repeated call never leaves an earlier subscription running.
        stopObservingDatabaseUpdates();
        // Each removal notification, whatever its payload, becomes one bus event; an error is
        // logged and ends the subscription.
        mDatabaseUpdatedDisposable = mDatabaseModel.getRemovableStorageEntriesDeleted()
                .subscribe(dbEntry -> {
                    mEventBus.publish(new RemovableStorageDatabaseEntriesRemovedEvent());
                }, e -> {Timber.e(e, "Error observing database changes from removable storage.");});
    }

    /**
     * Resetting the field to null makes a second call a no-op.
     */
    private void stopObservingDatabaseUpdates(){
        if(mDatabaseUpdatedDisposable != null) {
            mDatabaseUpdatedDisposable.dispose();
            mDatabaseUpdatedDisposable = null;
        }
    }

    //Called in constructor.
    private void startObservingRemovableStorageEvents(){
        stopObservingRemovableStorageEvents();

        mTrackingRemovableStorageEventsDisposable =
                 //The touch availability receiver is only registered on Phantom Train devices, once subscribed.
                  Observable.just(SMARTBuild.isPhantomTrain()).flatMap((phantomTrain) -> {
                            if(phantomTrain) {
                                // The receiver is registered inside flatMap, so only when the
                                // stream is subscribed. combineLatest emits nothing until both the
                                // availability subject and the monitor have emitted, then re-emits
                                // the latest pair on either change. For example, (false, Mounted)
                                // is filtered out, but if availability later turns true, (true,
                                // Mounted) passes and the mount is handled then. On other devices
                                // every storage event is paired with true, so the filter passes
                                // all of them.
                                mContext.registerReceiver(mReceiver, new IntentFilter("com.norletor.intent.TOUCH_AVAILABILITY"));
                                //Ensure we only have access to both events together.
                                return Observable.combineLatest(mReceiver.mSubject, mStorageManager.monitor(), (isAvailable, storageEvent) ->
                                        new Pair<Boolean, StorageEvent>(isAvailable, storageEvent));
                            }
                            else
                                return mStorageManager.monitor().map(storageEvent -> new Pair<Boolean, StorageEvent>(true, storageEvent));
                        })
                        .filter(pair -> pair.first)
                        .map(pair -> pair.second)
                        .subscribe(storageEvent -> {
                            if (storageEvent instanceof StorageEvent.Mounted) {
                                // The prompt is shown only when pop-up windows are allowed; an
                                // empty device name is replaced inside show().
                                if(NativeApps.canDisplayPopUpWindows(mContext))
                                    mStoragePromptView.show(((StorageEvent.Mounted) storageEvent).getDevice().getName());
                            }
                            else if (storageEvent instanceof StorageEvent.Unmounted) {
                                // The USB source preference is reset on every unmount, including
                                // internal storage paths, because this runs before the path check.
                                resetLastSavedUsbSourceToDefaultSource();
                                String devicePath = ((StorageEvent.Unmounted) storageEvent).getDevice().getPath();
                                //Don't bother hiding or removing shortcuts for anything that starts with this string, as it's
                                //internal storage.
                                if(!devicePath.startsWith(EMULATED_STORAGE)){
                                    // hide() removes the prompt only when it is currently shown.
                                    mStoragePromptView.hide(); //hide the USB Prompt, or maybe USB prompt is not showing at all.
                                    // The device path is passed to the model, which removes
                                    // shortcuts through its DatabaseWriter by matching part of
                                    // each shortcut's URI.
                                    mDatabaseModel.removeShortcutsFromPath(devicePath);
                                }
                            }
                        }, e -> {Timber.e(e, "Error tracking removable storage events.");});
    }

    private void stopObservingRemovableStorageEvents(){
        if(mTrackingRemovableStorageEventsDisposable != null) mTrackingRemovableStorageEventsDisposable.dispose();
        mTrackingRemovableStorageEventsDisposable = null;
    }

    /**
     * Only a saved USB source is changed: the previous folder is cleared and the source becomes
     * the default type's ID, so the home screen does not reopen the removed device.
     */
    private void resetLastSavedUsbSourceToDefaultSource(){
        HomeScreenPreferences homeScreenMetaData = HomeScreenPreferences.getInstance(mContext);
        if(homeScreenMetaData.getSource() == SourceType.USB.ID) {
            homeScreenMetaData.setPreviousFolder("");
            homeScreenMetaData.setSource(NewFilesUtil.getDefaultSourceType(mContext).ID);
        }
    }

}

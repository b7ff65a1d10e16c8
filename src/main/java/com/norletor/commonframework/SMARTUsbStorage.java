/*
 * Wraps a remote USB storage service that reports which processes use a volume, unmounts and
 * remounts volumes, and lists the volumes a user cannot reach. It also builds a retrying,
 * asynchronous operation flow on top of that service. executeOperation runs an IMountOperation.
 * While the result is STATUS_FAILED_VOLUME_BUSY and retries remain, it reposts itself on the given
 * Handler; otherwise it calls complete. MountOperation subclasses choose the service call and
 * report the final status once through their IResult callback on their handler.
 * WaitingIntentOperation wraps one of these and, after a successful call, holds completion until a
 * matching broadcast or a timeout arrives.
 */
package com.norletor.commonframework;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** @hide */
public final class SMARTUsbStorage {
    private static final String TAG = "SMARTUsbStorage";

    /**
     * Non-negative statuses describe how an operation ended. In this file, STATUS_TIMEOUT and
     * STATUS_ABORTED are set only by WaitingIntentOperation.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_TIMEOUT = 1;
    public static final int STATUS_ABORTED = 2;

    /**
     * Negative statuses are failures. This wrapper itself produces REMOTE_EXCEPTION and
     * NOT_IMPLEMENTED, and STATUS_FAILED_VOLUME_BUSY is the only status executeOperation retries
     * on.
     */
    public static final int STATUS_FAILED_REMOTE_EXCEPTION = -1;
    public static final int STATUS_FAILED_NOT_IMPLEMENTED = -2;
    public static final int STATUS_FAILED_UNSUPPORTED = -3;
    public static final int STATUS_FAILED_VOLUME_NOT_FOUND = -4;
    public static final int STATUS_FAILED_VOLUME_NOT_REMOVABLE = -5;
    public static final int STATUS_FAILED_VOLUME_BUSY = -6;
    public static final int STATUS_FAILED_UNEXPECTED_ERROR = -7;

    /**
     * Source-only retention means the annotation documents which int values a status may take and
     * is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MountStatus {}

    /**
     * Null when the service binder is not available; every call below then returns its fallback
     * value instead of reaching the service.
     */
    private final ISMARTUsbStorageService mService;

    public SMARTUsbStorage(Context context) {
        // The service is looked up by name, cast to IBinder, and wrapped in its AIDL proxy, which
        // is null when the binder is null.
        mService = ISMARTUsbStorageService.Stub.asInterface(
                (IBinder) context.getSystemService("SMARTUsbStorageService"));
    }

    /**
     * Returns the pids of processes using the volume at mountPoint, or null when the service is
     * absent or the call throws; containsSystemProcess treats null as no users.
     */
    public int[] getVolumeUsers(String mountPoint) {
        if (mService != null) {
            try {
                return mService.getVolumeUsers(mountPoint);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed get volume users: " + mountPoint, e);
            }
        }
        return null;
    }

    /**
     * The force flag is passed through unchanged. A RemoteException maps to
     * STATUS_FAILED_REMOTE_EXCEPTION and a missing service to STATUS_FAILED_NOT_IMPLEMENTED, so
     * callers get a status code rather than a RemoteException.
     */
    public @MountStatus int unmountVolume(String mountPoint, boolean force) {
        if (mService != null) {
            try {
                return mService.unmountVolume(mountPoint, force);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "Failed unmount usb volume: " + mountPoint, e);
                return STATUS_FAILED_REMOTE_EXCEPTION;
            }
        }
        return STATUS_FAILED_NOT_IMPLEMENTED;
    }

    /**
     * Same pattern as unmountVolume, calling the service's remountVolume.
     */
    public @MountStatus int remountVolume(String mountPoint, boolean force) {
        if (mService != null) {
            try {
                return mService.remountVolume(mountPoint, force);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "Failed remount usb volume: " + mountPoint, e);
                return STATUS_FAILED_REMOTE_EXCEPTION;
            }
        }
        return STATUS_FAILED_NOT_IMPLEMENTED;
    }

    /**
     * Same pattern, calling the service's remountVolumeToOwner.
     */
    public @MountStatus int remountVolumeToOwner(String mountPoint, boolean force) {
        if (mService != null) {
            try {
                return mService.remountVolumeToOwner(mountPoint, force);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "Failed remount usb volume to owner: " + mountPoint, e);
                return STATUS_FAILED_REMOTE_EXCEPTION;
            }
        }
        return STATUS_FAILED_NOT_IMPLEMENTED;
    }

    /**
     * Returns the service's list of volumes that userId cannot access, or null when the service is
     * absent or the call throws.
     */
    public String[] getNotAccessibleVolumes(int userId) {
        if (mService != null) {
            try {
                return mService.getNotAccessibleVolumes(userId);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "Failed get not accessible volume list: ", e);
            }
        }
        return null;
    }

    /** @hide */
    public void executeOperation(final IMountOperation operation, final Handler handler,
                                 final int retryCount, final long retryDelay) {
        // The first attempt runs synchronously on the calling thread, and later attempts run on
        // the handler's thread after retryDelay milliseconds. With retryCount 2, a busy volume and
        // canRetry true each time, execute runs three times; complete then gets the last status,
        // which may still be STATUS_FAILED_VOLUME_BUSY.
        final int status = operation.execute(this);
        // canRetry is checked last, so its process-list query only happens when the volume is busy
        // and retries remain.
        if (status == STATUS_FAILED_VOLUME_BUSY && retryCount > 0 && operation.canRetry(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each repost passes retryCount - 1, so the chain stops retrying once the
                    // count reaches 0.
                    executeOperation(operation, handler, retryCount - 1, retryDelay);
                }
            }, retryDelay);
        } else {
            // Reached on any status other than busy, or when retries are exhausted or refused, so
            // each chain ends with one complete call.
            operation.complete(status);
        }
    }

    /**
     * A volume counts as USB storage when it is removable and not emulated; getUsbStorageDir uses
     * this as its gate.
     */
    public static boolean isUsbStorage(StorageVolume volume) {
        return volume.isRemovable() && !volume.isEmulated();
    }

    public static String getUsbStorageName(Context context, StorageVolume volume) {
        // Falls back to the volume UUID when the description is null or empty; the result is null
        // if the UUID is null too.
        String name = volume.getDescription(context);
        return name == null || name.isEmpty() ? volume.getUuid() : name;
    }

    /**
     * Gets the directory on the filesystem where the contents of this USB storage volume can
     * be accessed.
     * <p>
     * Before {@link android.os.Build.VERSION_CODES#R}, the volume's UUID is appended to the
     * storage mount directory, and only a mounted volume yields a path.
     *
     * @return the path to the volume, or {@code null} if the volume is not USB storage or the
     *         path is currently inaccessible.
     */
    public static File getUsbStorageDir(StorageVolume volume) {
        // Non-USB volumes yield null without consulting the platform helper.
        return isUsbStorage(volume) ? SMARTUsbStoragePlatform.getUsbStorageDir(volume) : null;
    }

    /** @hide */
    public static class WaitingIntentOperation implements IMountOperation, Closeable {
        private final Context mContext;
        /**
         * The wrapped operation owns the handler and the once-only completion flag; this class
         * adds the wait for a broadcast on top of it.
         */
        private final MountOperation mOperation;
        /**
         * A broadcast matching this filter ends the wait only when its storage-path extra equals
         * the operation's mount point.
         */
        private final IntentFilter mWaitingIntentFilter;
        /**
         * Milliseconds to wait for the broadcast after a successful call; a negative value
         * disables the timeout, so only the broadcast or close ends the wait.
         */
        private final long mTimeoutDelay;

        /**
         * Guarded by mReceiver's monitor, so registration and unregistration from different
         * threads stay paired.
         */
        private boolean mReceiverRegistered;

        public WaitingIntentOperation(final Context context,
                                      final MountOperation operation,
                                      final IntentFilter waitingIntentFilter,
                                      final long timeoutDelay) {
            mContext = context;
            mOperation = operation;
            mWaitingIntentFilter = waitingIntentFilter;
            mTimeoutDelay = timeoutDelay;
        }

        @Override
        public void close() {
            // Ends the operation with STATUS_ABORTED. If the operation already completed, the
            // receiver and the timeout are still cleaned up, but no second callback is posted.
            handleComplete(STATUS_ABORTED);
        }

        @Override
        public int execute(SMARTUsbStorage usbStorage) {
            // The receiver is registered before the service call so that a broadcast sent during
            // the call is not missed, and repeated executions on retry register it only once. An
            // already completed operation reports success without calling the service again.
            if (!mOperation.isCompleted()) {
                registerReceiver();
                return mOperation.execute(usbStorage);
            }
            return STATUS_SUCCESS;
        }

        @Override
        public boolean canRetry(SMARTUsbStorage usbStorage) {
            // No retries once the wrapped operation has completed, for example after close or an
            // early broadcast.
            return !mOperation.isCompleted() && mOperation.canRetry(usbStorage);
        }

        @Override
        public void complete(int status) {
            // Success here only means the service accepted the call; completion is deferred until
            // the broadcast or the timeout.
            if (status == STATUS_SUCCESS) {
                // Skips the timeout when the broadcast already arrived during execute.
                if (mTimeoutDelay >= 0L && !mOperation.isCompleted()) {
                    mOperation.handler.postDelayed(mTimeoutRunnable, mTimeoutDelay);
                }
            } else {
                // Any failure ends the wait at once with that status.
                handleComplete(status);
            }
        }

        private void handleComplete(int status) {
            // Unregisters, then reports, then cancels the timeout. Because MountOperation.complete
            // fires only once, a second path reaching here, such as a timeout racing the
            // broadcast, posts no extra callback.
            unregisterReceiver();
            mOperation.complete(status);
            mOperation.handler.removeCallbacks(mTimeoutRunnable);
        }

        private void registerReceiver() {
            // mReceiver serves as the lock because it is final and is the object both register and
            // unregister work on.
            synchronized (mReceiver) {
                if (!mReceiverRegistered) {
                    mContext.registerReceiver(mReceiver, mWaitingIntentFilter);
                    mReceiverRegistered = true;
                }
            }
        }

        private void unregisterReceiver() {
            synchronized (mReceiver) {
                if (mReceiverRegistered) {
                    mContext.unregisterReceiver(mReceiver);
                    mReceiverRegistered = false;
                }
            }
        }

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mountPoint is on the left of the comparison, so an intent without the
                // storage-path extra simply does not match.
                if (mOperation.mountPoint.equals(intent.getStringExtra("storage-path"))) {
                    handleComplete(STATUS_SUCCESS);
                }
            }
        };

        private final Runnable mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs only if neither the broadcast nor close removed it first.
                handleComplete(STATUS_TIMEOUT);
            }
        };
    }

    /** @hide */
    public final static class WaitingUnmountOperation extends WaitingIntentOperation {
        public WaitingUnmountOperation(final Context context,
                                       final MountOperation operation,
                                       final long timeoutDelay) {
            // Waits for the unmounted broadcast carrying the same mount point.
            super(context, operation,
                  new IntentFilter("com.norletor.intent.USB_STORAGE_UNMOUNTED"),
                  timeoutDelay);
        }
    }

    /** @hide */
    public final static class WaitingMountOperation extends WaitingIntentOperation {
        public WaitingMountOperation(final Context context,
                                     final MountOperation operation,
                                     final long timeoutDelay) {
            // Same as WaitingUnmountOperation, but waits for the mounted broadcast.
            super(context, operation,
                  new IntentFilter("com.norletor.intent.USB_STORAGE_MOUNTED"),
                  timeoutDelay);
        }
    }

    /** @hide */
    public static class UnmountOperation extends MountOperation {
        /**
         * Refreshed on each canRetry call, so each retry decision uses a current process list.
         */
        private final ProcessListHelper mProcessList;

        public UnmountOperation(final Context context,
                                final String mountPoint,
                                final boolean force,
                                final IMountOperation.IResult callback,
                                final Handler handler) {
            super(mountPoint, force, callback, handler);
            mProcessList = new ProcessListHelper(context);
        }

        @Override
        public int execute(SMARTUsbStorage usbStorage) {
            // The force flag given at construction is reused on every retry.
            return usbStorage.unmountVolume(mountPoint, force);
        }

        public boolean canRetry(SMARTUsbStorage usbStorage) {
            // Retries only while a process using the volume runs as system or root. A volume held
            // only by ordinary app processes, or with no reported users, is not retried.
            return mProcessList.containsSystemProcess(usbStorage.getVolumeUsers(mountPoint), true);
        }
    }

    /** @hide */
    public static class RemountOperation extends MountOperation {
        private final ProcessListHelper mProcessList;

        public RemountOperation(final Context context,
                                final String mountPoint,
                                final boolean force,
                                final IResult callback,
                                final Handler handler) {
            super(mountPoint, force, callback, handler);
            mProcessList = new ProcessListHelper(context);
        }

        @Override
        public int execute(SMARTUsbStorage usbStorage) {
            return usbStorage.remountVolume(mountPoint, force);
        }

        public boolean canRetry(SMARTUsbStorage usbStorage) {
            // Same retry rule as UnmountOperation; RemountToOwnerOperation inherits it.
            return mProcessList.containsSystemProcess(usbStorage.getVolumeUsers(mountPoint), true);
        }
    }

    /** @hide */
    public static class RemountToOwnerOperation extends RemountOperation {
        public RemountToOwnerOperation(final Context context,
                                       final String mountPoint,
                                       final boolean force,
                                       final IResult callback,
                                       final Handler handler) {
            super(context, mountPoint, force, callback, handler);
        }

        @Override
        public int execute(SMARTUsbStorage usbStorage) {
            // Only the service call changes; the process list and the retry rule come from
            // RemountOperation.
            return usbStorage.remountVolumeToOwner(mountPoint, force);
        }
    }

    /** @hide */
    public abstract static class MountOperation implements IMountOperation {
        /**
         * Public and final so that WaitingIntentOperation can read the mount point and the handler
         * directly.
         */
        public final String mountPoint;
        public final boolean force;
        public final Handler handler;

        private final IResult callback;
        /**
         * Set once by complete; isCompleted lets wrappers skip work after the result has been
         * reported.
         */
        private final AtomicBoolean completed = new AtomicBoolean();

        public MountOperation(final String mountPoint,
                              final boolean force,
                              final IResult callback,
                              final Handler handler) {
            this.mountPoint = mountPoint;
            this.force = force;
            this.callback = callback;
            this.handler = handler;
        }

        public final boolean isCompleted() {
            return completed.get();
        }

        @Override
        public void complete(final @MountStatus int status) {
            // getAndSet lets only the first complete call win, even across threads, and later
            // statuses are dropped. The callback is queued on the handler rather than run inside
            // complete.
            if (!completed.getAndSet(true)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMountOperationResult(MountOperation.this, status);
                    }
                });
            }
        }
    }

    /** @hide */
    public interface IMountOperation {
        /**
         * Execute the mount operation.
         * @param usbStorage class instance to execute
         * @return STATUS_SUCCESS if mount operation executed successfully
         */
        int execute(SMARTUsbStorage usbStorage);

        /**
         * Called after the mount operation was completed.
         * @param status - mount operation execute status
         */
        void complete(@MountStatus int status);

        /**
         * Check if the mount operation can be repeated.
         * @param usbStorage class instance to execute
         * @return true if the operation should be re-executed otherwise false.
         */
        boolean canRetry(SMARTUsbStorage usbStorage);

        /**
         * Callback to be executed after the mount operation is completed.
         */
        interface IResult {
            /**
             * Receives the concrete MountOperation, so one listener shared by several operations
             * can tell them apart.
             */
            void onMountOperationResult(final MountOperation operation,
                                        final @MountStatus int status);
        }
    }

    /** @hide */
    public static final class ProcessListHelper {
        private final Context mContext;
        /**
         * Snapshot from the last fetch; it stays unchanged, and possibly null, until
         * fetchProcessList runs again.
         */
        private List<RunningAppProcessInfo> mProcessList;

        public ProcessListHelper(Context context) {
            mContext = context;
        }

        public void fetchProcessList() {
            ActivityManager am = (ActivityManager)
                    mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // If ActivityManager is unavailable, the previous snapshot is kept.
                mProcessList = am.getRunningAppProcesses();
            }
        }

        /**
         * Linear search of the snapshot; returns null for a pid that is not in it, or when no
         * snapshot exists.
         */
        public RunningAppProcessInfo getProcessInfo(int pid) {
            if (mProcessList != null) {
                for (RunningAppProcessInfo processInfo : mProcessList) {
                    if (processInfo.pid == pid) {
                        return processInfo;
                    }
                }
            }
            return null;
        }

        /**
         * Example: for pids {4100, 812}, where 812 belongs to a process with uid 1000
         * (SYSTEM_UID), the result is true. Null or empty pids, or pids not found in the app
         * process list, give false.
         */
        public boolean containsSystemProcess(int[] pids, boolean refresh) {
            if (pids != null && pids.length != 0) {
                // With refresh false, the cached list is used, and it may be stale or null.
                if (refresh) {
                    fetchProcessList();
                }

                if (mProcessList != null && !mProcessList.isEmpty()) {
                    for (int pid : pids) {
                        RunningAppProcessInfo processInfo = getProcessInfo(pid);
                        if (processInfo != null && (processInfo.uid == Process.SYSTEM_UID || processInfo.uid == Process.ROOT_UID)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }
}

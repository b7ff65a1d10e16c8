/*
 * Publishes file-quota snapshots for users whose entitlement is freemium or expired. After
 * fetchAndSaveFreemiumUserInfo subscribes, each FETCH_REQUEST on freemiumFetchSubject looks up the
 * entitlement, obtains an access token, reads the server file count, and adds the count of
 * notebooks in the temp folder. The total is saved through EntitlementUtils, and a FreemiumConfig
 * is pushed to freemiumInfo. Requests emitted before that subscription are lost. Calling fetch
 * again replaces the earlier subscription, and dispose ends it.
 */
package com.norletor.homescreen.personalization;

import android.content.Context;

import com.norletor.filemanager.FileType;
import com.norletor.filemanager.IFileManager;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.EntitlementUtils;
import com.norletor.userserviceclient.EntitlementProvider;
import com.norletor.userserviceclient.UserEntitlementState;

import io.reactivex.Observable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.EOFException;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

public class FreemiumHelper {

    /**
     * Static, so it is shared by every helper instance. It replays the latest config to new
     * observers and also supplies the fallback server count when the count request fails.
     */
    public static BehaviorSubject<FreemiumConfig> freemiumInfo = BehaviorSubject.create();
    /**
     * A PublishSubject delivers requests only to current subscribers and does not replay earlier
     * ones.
     */
    public static PublishSubject<FetchRequest> freemiumFetchSubject = PublishSubject.create();

    public enum FetchRequest {
        FETCH_REQUEST
    }

    public static final int STORAGE_LIMIT = 20;
    private final EntitlementProvider entitlementProvider;
    /**
     * Setting a new subscription here disposes the previous one, so only one pipeline listens at a
     * time.
     */
    private final SerialDisposable disposable = new SerialDisposable();

    /**
     * Lets either counts or a failure travel down the stream as ordinary values, so a failed count
     * request does not end the subscription.
     */
    private interface SlsFilesInfo {
    }

    private static class SlsFileCountWrapper implements SlsFilesInfo {
        private final int slsFilesCount;
        private final int localFilesCount;

        public SlsFileCountWrapper(int slsFilesCount, int localFilesCount) {
            this.slsFilesCount = slsFilesCount;
            this.localFilesCount = localFilesCount;
        }

        public int getTotalFilesCount() {
            return slsFilesCount + localFilesCount;
        }

        public int getSlsFilesCount() {
            return slsFilesCount;
        }

        public int getLocalFilesCount() {
            return localFilesCount;
        }
    }

    private static class SlsFilesInfoError implements SlsFilesInfo {
        public Throwable throwable;

        public SlsFilesInfoError(Throwable throwable) {
            this.throwable = throwable;
        }
    }

    public FreemiumHelper(EntitlementProvider entitlementProvider) {
        this.entitlementProvider = entitlementProvider;
    }

    public void fetchAndSaveFreemiumUserInfo(Context context) {
        final SmartIdClientWrapper smartIdClient = new SmartIdClientWrapper(context);
        final IFileManager fileManager = SharedFileManager.getInstance(context);

        disposable.set(freemiumFetchSubject
                .observeOn(Schedulers.io())
                .flatMap(fetchRequest -> entitlementProvider.getEntitlement().toObservable())
                .subscribeOn(Schedulers.io())
                .map(UserEntitlementState::getEntitlement)
                .filter(entitlement -> {
                    // Entitlements that are neither freemium nor expired emit nothing, so
                    // freemiumInfo keeps whatever value it already holds.
                    final EntitlementUtils.EntitlementState entitlementState = EntitlementUtils.getEntitlementState(entitlement);
                    final boolean isFreemiumOrExpired = entitlementState == EntitlementUtils.EntitlementState.STATE_FREEMIUM ||
                            entitlementState == EntitlementUtils.EntitlementState.STATE_SUBSCRIPTION_EXPIRED;

                    return isFreemiumOrExpired;
                })
                .flatMap(entitlement -> smartIdClient.getAccessToken().toObservable())
                .flatMap(accessToken -> fileManager.getUserResourcesInfo(accessToken).toObservable()
                        .flatMap(slsFile -> Observable.just((SlsFilesInfo) new SlsFileCountWrapper(slsFile.getFilesCount(), 0)))
                        .onErrorResumeNext(error -> {
                            // Only errors from the resource-info call are handled here. An
                            // EOFException is counted as zero server files.
                            if (error instanceof EOFException) {
                                return Observable.just(new SlsFileCountWrapper(0, 0));
                            } else {
                                // For other errors, the last published server count is reused if
                                // there is one; otherwise the error is wrapped and passed
                                // downstream.
                                final FreemiumConfig freemiumConfig = freemiumInfo.getValue();
                                if (freemiumConfig != null) {
                                    return Observable.just(new SlsFileCountWrapper(freemiumConfig.getCountOfSlsFiles(), 0));
                                } else {
                                    return Observable.just(new SlsFilesInfoError(error));
                                }
                            }
                        }))
                .flatMap(slsFilesInfo -> {
                    // Counts NOTEBOOK files in the temp files directory and pairs that count with
                    // the server count. An error wrapper passes through unchanged.
                    return fileManager.getFileFlattened(
                            Constants.getSMARTAccountTempFilesDir(),
                            EnumSet.of(FileType.NOTEBOOK)).map(List::size).toObservable()
                            .flatMap(localFilesInTempfolder -> {
                                if (slsFilesInfo instanceof SlsFileCountWrapper) {
                                    return Observable.just(new SlsFileCountWrapper(((SlsFileCountWrapper) slsFilesInfo).getSlsFilesCount(), localFilesInTempfolder));
                                } else {
                                    return Observable.just(slsFilesInfo);
                                }
                            });
                })
                .subscribe(slsFilesInfo -> {
                    // Error wrappers are dropped here, so nothing is saved or published for them.
                    if (slsFilesInfo instanceof SlsFileCountWrapper) {
                        SlsFileCountWrapper slsFileCountWrapper = (SlsFileCountWrapper) slsFilesInfo;
                        // For example, 15 server files plus 4 local files saves 19 and publishes a
                        // config with drag-and-drop enabled.
                        EntitlementUtils.saveSlsFilesStorageLevel(context, slsFileCountWrapper.getTotalFilesCount());
                        final FreemiumConfig freemiumConfig = FreemiumConfig.buildFreemiumConfig(slsFileCountWrapper.getSlsFilesCount(), slsFileCountWrapper.getLocalFilesCount());
                        freemiumInfo.onNext(freemiumConfig);
                    }

                }, throwable -> {
                    // Any error that reaches this handler, such as one from the entitlement or
                    // token lookup, ends the subscription. Later requests are then ignored until
                    // fetchAndSaveFreemiumUserInfo is called again.
                    Timber.d(throwable);
                })
        );
    }

    public void dispose() {
        // Setting null disposes the current subscription; fetch can still be called again later.
        disposable.set(null);
    }
}

/*
 * Fetches the current user's name and picture once and delivers them on a shared AsyncSubject.
 * getSubject creates the subject and registers a connection listener. On each connect, that
 * listener asks the service for user info, retries every 500 ms after a failure, and on success
 * builds a display name, completes the subject and posts removal of itself. removeAndAddListener
 * swaps in a fresh listener, which queries the service again when it connects.
 */
package com.norletor.userserviceclient;

import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norletor.userservice.IUserInfoListener;
import com.norletor.userservice.IUserService;

import io.reactivex.subjects.AsyncSubject;

import timber.log.Timber;

class UserInfoRetriever {

    /**
     * An AsyncSubject emits only its last value, and only after completion, so subscribers see
     * nothing until the first successful lookup. Values sent after completion are ignored.
     */
    private static AsyncSubject<UserInfo> sAsyncSubject;
    private static UserServiceConnection.IUserServiceConnectionListener sUserServiceListener;
    /**
     * Retries continue with this delay until a lookup succeeds; there is no retry limit.
     */
    private static final int sGetUserInfoDelayInMs = 500;

    private UserInfoRetriever() {}

    private static void removeListener(final Handler handler) {
        if (sUserServiceListener != null) {
            // Capture the current listener so a later addListener() doesn't change what gets removed
            final UserServiceConnection.IUserServiceConnectionListener listener = sUserServiceListener;
            handler.post(() ->
                    UserServiceConnection.getInstance().removeConnectionListener(listener));
        }
    }

    private static void postDelayGetUserInfo(final IUserService userService,
                                             final Handler handler) {
        handler.postDelayed(() -> tryGetUserInfo(userService, handler), sGetUserInfoDelayInMs);
    }

    private static String getDisplayName(String toDisplayName,
                                         String givenName,
                                         String lastName) {
        // Example: nickname " Sam " gives "Sam"; an empty nickname with "Ann" and "Lee" gives "Ann
        // Lee"; with only a last name "Lee" it gives " Lee"; with all three empty it gives "".
        String displayName = "";
        if (!TextUtils.isEmpty(toDisplayName)) {
            displayName = toDisplayName.trim();
        } else {
            if (!TextUtils.isEmpty(givenName)) {
                displayName += givenName.trim();
            }
            if (!TextUtils.isEmpty(lastName)) {
                displayName += " " + lastName.trim();
            }
        }
        return displayName;
    }

    private static void tryGetUserInfo(final IUserService userService,
                                       final Handler handler) {
        try {
            userService.getUserInfo(new IUserInfoListener.Stub() {

                @Override
                public void onUserSuccess(String userId,
                                          String nickName,
                                          String givenName,
                                          String lastName,
                                          String picture,
                                          String email) {

                    String userDisplayName = getDisplayName(nickName, givenName, lastName);
                    onUserInfoComplete(new UserInfo(userDisplayName, picture));
                    // The removal is posted, so it runs after this callback returns, on the
                    // handler's thread.
                    removeListener(handler);
                }

                @Override
                public void onUserFailed(String errorCode) {

                    // The same service reference is reused for the retry; if the service
                    // disconnects meanwhile, the call fails and is retried again.
                    postDelayGetUserInfo(userService, handler);
                }
            });
        } catch (RemoteException remoteException) {
            Timber.e(remoteException, "RemoteException getting user info from user service, trying again.");
            postDelayGetUserInfo(userService, handler);
        }
    }

    private static synchronized void onUserInfoComplete(UserInfo userInfo) {
        if (sAsyncSubject != null) {
            // Only the first completion counts; later successes find the subject already completed
            // and change nothing.
            sAsyncSubject.onNext(userInfo);
            sAsyncSubject.onComplete();
        }
    }

    static synchronized AsyncSubject<UserInfo> getSubject() {
        if (sAsyncSubject == null) {
            sAsyncSubject = AsyncSubject.create();
            addListener();
        }
        return sAsyncSubject;
    }

    private static void addListener() {
        // The no-argument Handler binds to the looper of the thread calling addListener; all
        // retries and removals run there.
        final Handler handler = new Handler();
        sUserServiceListener = new UserServiceConnection.IUserServiceConnectionListener() {

            @Override
            public void onServiceConnected(IUserService userService) {
                tryGetUserInfo(userService, handler);
            }

            @Override
            public void onServiceDisconnected() {
                Timber.e("User Service connection disconnected.");
            }
        };
        UserServiceConnection.getInstance().addConnectionListener(sUserServiceListener);
    }

    private static void removeListener() {
        removeListener(new Handler());
    }

    static synchronized void removeAndAddListener() {
        removeListener();
        // Removal of the old listener is posted, so the new one is added first and the
        // connection's listener count never drops to zero; the service therefore stays bound
        // during the swap.
        addListener();
    }
}

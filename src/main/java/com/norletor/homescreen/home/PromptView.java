package com.norletor.homescreen.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.TypefaceProvider;
import com.norletor.userserviceclient.UserServiceConnection;

import io.reactivex.disposables.Disposable;

/** @class PromptView
 *  @brief view to show sign-in prompt to guest user and welcome message to other users.
 */
public final class PromptView extends FrameLayout {
    /**
     * Delay before a queued hide runs.
     */
    private static final int POPUP_MSG_THRESHOLD_MS = 100;
    private static final int FADE_DURATION_MS = 300;
    private View signInPopup;
    private Handler mUiHandler;
    private boolean prevShowPromptView;
    private UserServiceConnection.IUserServiceConnectionListener mServiceListener;
    private Disposable userNameDisposable;

    /**
     * Instantiates a new PromptView
     *
     * @param context The application's environment.
     * @param attrs The attributes of the XML tag that is inflating the PromptView.
     * @param defStyle The reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public PromptView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        prevShowPromptView = false;
        // Bound to the looper of the thread that constructs the view; the greeting and delayed
        // hides run there.
        mUiHandler = new Handler();
        mServiceListener = null;
        userNameDisposable = null;
        init();
    }

    /**
     * Instantiates a new PromptView
     *
     * @param context The application's environment.
     */
    public PromptView(final Context context) {
        this(context, null, 0);
    }

    /**
     * Instantiates a new PromptView
     *
     * @param context The application's environment.
     * @param attrs The attributes of the XML tag that is inflating the PromptView.
     */
    public PromptView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Inflated without a parent. The popup is added to this view only when shown and removed
        // again after fade-out.
        signInPopup = LayoutInflater.from(getContext()).inflate(R.layout.signin_layout, null);
    }

    /**
     * Wrapper method to call hideSignInPrompt with a delay.
     * It does nothing if a call is already queued since the prompt was last shown.
     *
     * @return If the call to hideSignInPrompt() is queued
     */
    public boolean hideSignInPromptDelayed() {
        // Only the first call since the last show queues a hide. removeCallbacksAndMessages(null)
        // also drops any queued greeting posts from displayWelcomeMessage.
        if (!prevShowPromptView) {
            prevShowPromptView = true;
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler.postDelayed(this::hideSignInPrompt, POPUP_MSG_THRESHOLD_MS);
            return true;
        }
        return false;
    }

    /**
     * Show sign-in prompt for guest users.
     */
    public void showSignInPrompt() {
        // Skipping a visible popup keeps it from being added twice; addView throws for a child
        // that already has a parent.
        if (signInPopup.getVisibility() == VISIBLE) {
            return;
        }
        TextView msgView = signInPopup.findViewById(R.id.popup_msg);
        msgView.setTypeface(TypefaceProvider.getHandwritingTypeface());
        // The default user keeps the layout's sign-in text and arrow. Other users get only the
        // greeting.
        if (!SMARTUserHandle.isDefaultUser()) {
            // for non-default user
            setUserInfo(msgView); // set welcome message for logged-in user
            // Show just the welcome message for other users
            signInPopup.findViewById(R.id.popup_additional_msg).setVisibility(GONE);
            signInPopup.findViewById(R.id.arrow_left).setVisibility(GONE);
        }

        addView(signInPopup);
        signInPopup.clearAnimation();
        // Starts fully transparent before becoming visible, so the fade-in starts from nothing.
        signInPopup.setAlpha(0.0f);
        signInPopup.setVisibility(VISIBLE);
        signInPopup.animate()
                .alpha(1.0f)
                .setDuration(FADE_DURATION_MS)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                signInPopup.setVisibility(VISIBLE);
                                signInPopup.clearAnimation();
                            }
                        });
        // Lets the next hideSignInPromptDelayed queue a hide again.
        prevShowPromptView = false;
    }

    /**
     * Hide sign-in prompt.
     */
    public void hideSignInPrompt() {
        if (signInPopup.getVisibility() == GONE) {
            return;
        }

        signInPopup.clearAnimation();
        signInPopup.setAlpha(1.0f);
        signInPopup.animate()
                .alpha(0.0f)
                .setDuration(FADE_DURATION_MS)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                signInPopup.setVisibility(GONE);
                                signInPopup.clearAnimation();
                                // Removes every child of this layout, not only the popup, so the
                                // next show can add the popup again.
                                removeAllViews();
                            }
                        });
        // The listener is removed at once, not when the fade ends.
        removeConnectionListener();
    }

    public void retrieveAndSetSigninInfo() {
        TextView msgView = signInPopup.findViewById(R.id.popup_msg);
        // setUserInfo clears the text first, so the text stays empty until a greeting arrives. A
        // second call before then fetches again.
        if (!TextUtils.isEmpty(msgView.getText())) { // it's been set. Don't refetch.
            return;
        }

        // refresh userservice info since removeConnectionListener is called when prompt is hidden
        UserServiceConnection.getInstance().userInfoRemoveAndAddListener();
        setUserInfo(msgView);
        if (signInPopup.getParent() == this) {
            signInPopup.setVisibility(VISIBLE);
        }
    }

    /**
     * On pause.
     */
    public void onPause(){
    }

    /**
     * On resume.
     */
    public void onResume() {
    }

    private void removeConnectionListener() {
        if (null != mServiceListener) {
            UserServiceConnection.getInstance().removeConnectionListener(mServiceListener);
            mServiceListener = null;
        }
    }

    // Display the welcome message to logged-in user
    private void displayWelcomeMessage(TextView msgView, String userName) {
        // Posted through mUiHandler, so the text is set on that handler's thread. A null, empty or
        // whitespace-only name shows the error greeting.
        mUiHandler.post(() -> {
            if (null == userName || userName.trim().length() == 0) {
                msgView.setText(getResources().getString(R.string.user_greeting_error));
            } else {
                msgView.setText(getResources().getString(R.string.user_greeting, userName));
            }
        });
    }

    private void disposeUserSubscription() {
        if ((null != userNameDisposable) && (!userNameDisposable.isDisposed())) {
            userNameDisposable.dispose();
        }
        userNameDisposable = null;
    }

    private void setUserInfo(TextView msgView) {
        msgView.setText(""); // clear prev content.

        // Only one subscription feeds msgView; the earlier one is disposed first.
        disposeUserSubscription();
        userNameDisposable =
                UserServiceConnection.getInstance().getUserInfoSubject()
                        .subscribe(userInfo -> displayWelcomeMessage(msgView, userInfo.userName));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the subscription and listener so neither outlives the view.
        disposeUserSubscription();
        removeConnectionListener();
        super.onDetachedFromWindow();
    }
}

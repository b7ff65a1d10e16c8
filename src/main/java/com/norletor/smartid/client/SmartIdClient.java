/*
 * Fetches, caches and refreshes an access-token record for one account, using the platform account
 * manager; the subclass supplies the account name, type and lookup. The record arrives as a JSON
 * string from getAuthToken and is parsed with Gson into TokenInfo. Both the raw string and the
 * parsed record are cached, and the raw string is what gets passed back to invalidateAuthToken.
 * Public calls wrap synchronized internal methods in Singles or Completables that run on the io
 * scheduler, because the account manager futures block.
 */
package com.norletor.smartid.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norletor.smartregionapi.IRegionService;
import com.norletor.smartregionapi.SMARTRegionManager;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import timber.log.Timber;

public abstract class SmartIdClient extends SmartIdClientOrProxyBase {

    private static final String EU_REGION_PREFIX = "-eu";
    private static final String AUTHORITY_FORMAT = "id%s.norletor-%s.com";
    protected static final String TOKEN_INFO_TYPE = "accessTokenInfo";

    protected final AccountManager accountManager;
    protected final WebLog logger = new WebLog();
    private final String authority;
    protected final Gson gson;
    private final Clock clock;
    private final Scheduler ioScheduler;
    private String tokenInfoStr = null;
    private TokenInfo tokenInfo = null;
    protected Account account;

    /**
     * The authority is computed once, from the region service's region and subdomain, and kept for
     * the life of the instance.
     */
    SmartIdClient(Context context, Clock clock, Scheduler ioScheduler, IRegionService regionService) {
        this.accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Timber.d("Region Service provided ID URL: %s", regionService.getURL("id"));
        this.authority = buildAccountAuthority(regionService.getRegion(), regionService.getSubdomain());
        this.gson = new Gson();
        this.clock = clock;
        this.ioScheduler = ioScheduler;
    }

    public SmartIdClient(Context context) {
        this(
                context,
                () -> System.currentTimeMillis(),
                Schedulers.io(),
                new SMARTRegionManager(context));
    }

    /**
     * Examples: region null with environment null gives "id.norletor-prod.com". "eu1" with null
     * gives "id-eu.norletor-prod.com". "us2" with "dev" gives "id-us2.norletor-dev.com". "uat"
     * always gives "id.norletor-preprod.com", whatever the region.
     */
    public static String buildAccountAuthority(String region, String environment) {
        String platformPrefix;
        final String regionSubDomain;

        if (TextUtils.isEmpty(region) || "default".equals(region)) {
            // Use default region account
            platformPrefix = "";
        } else if ("eu1".equals(region)) {
            // Use EU account
            platformPrefix = EU_REGION_PREFIX;
        } else {
            // Use specified region account
            platformPrefix = "-" + region;
        }

        // The environment check runs second and can clear the region prefix. For example, region
        // "us2" with "uat" first yields "-us2", and then "uat" resets it to "" with subdomain
        // "preprod". An empty region string is treated the same as null or "default".
        if (TextUtils.isEmpty(environment)) {
            regionSubDomain = "prod"; //default environment is prod
        } else if ("uat".equals(environment)) {
            regionSubDomain = "preprod"; // use preprod for UAT environment
            platformPrefix = ""; // UAT uses no region prefix
        } else {
            regionSubDomain = environment;
        }
        return String.format(Locale.US, AUTHORITY_FORMAT, platformPrefix, regionSubDomain);
    }

    protected String getAccountAuthority() {
        return authority;
    }

    @Override
    public Single<String> refreshAccessToken(String oldAccessToken) {
        return toIoSingle(() -> refreshAccessTokenInternal(oldAccessToken));
    }

    @Override
    public Single<String> getAccessToken() {
        return toIoSingle(this::getAccessTokenInternal);
    }

    @Override
    public Completable resetAccount() {
        return toIoCompletable(this::resetAccountInternal);
    }

    @Override
    public Single<String> getAccountId() {
        return toIoSingle(this::getAccountIdInternal);
    }

    @Override
    public Single<String> getKId() {
        return toIoSingle(this::getKIdInternal);
    }

    @Override
    public Single<String> getPrivateKey() {
        return toIoSingle(this::getPrivateKeyInternal);
    }

    /**
     * The callable runs on the io scheduler at subscription time, not when the Single is built, so
     * each subscription repeats the work. tryOnError keeps an error that arrives after disposal
     * from being reported as undeliverable.
     */
    private <T> Single<T> toIoSingle(Callable<T> method) {
        return Single.<T>create(emitter -> {
            try {
                emitter.onSuccess(method.call());
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(ioScheduler);
    }

    /**
     * Same as toIoSingle, except that the callable's return value is discarded.
     */
    protected <T> Completable toIoCompletable(Callable<T> method) {
        return Completable.create(emitter -> {
            try {
                method.call();
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(ioScheduler);
    }

    /**
     * Invalidates only when the caller's old token is still the cached one. If another caller has
     * already refreshed it, the newer cached token is returned as is. Example: the cache holds B
     * and the caller passes A, so B comes back without any invalidation.
     */
    private synchronized String refreshAccessTokenInternal(String oldToken) throws Exception {
        if (tokenInfo != null && Objects.equals(tokenInfo.token, oldToken)) {
            invalidateToken();
        }
        return getAccessTokenInternal();
    }

    /**
     * Synchronized with the other internal methods, so concurrent calls share one fetch and never
     * see a half-replaced cache.
     */
    protected synchronized String getAccessTokenInternal() throws Exception {
        populateLocalTokenCacheWithValidToken();
        return tokenInfo.token;
    }

    /**
     * Unlike getAccessTokenInternal, this accepts a cached record close to expiry, because only
     * validity is checked.
     */
    private synchronized String getAccountIdInternal() throws Exception {
        populateLocalTokenCache();
        return tokenInfo.accountId;
    }

    private synchronized String getKIdInternal() throws Exception {
        populateLocalTokenCache();
        return tokenInfo.kid;
    }

    private synchronized String getPrivateKeyInternal() throws Exception {
        populateLocalTokenCache();
        return tokenInfo.privateKey;
    }

    /**
     * Makes sure the last known access token is not expiring soon: once more than 4/5 of the
     * token's lifetime (from issue time to expiry time) has passed, the token is refreshed.
     */
    private void populateLocalTokenCacheWithValidToken() throws Exception {
        populateLocalTokenCache();
        // Worked example: issueTime 1000 and expireTime 11000 give a total of 10000, so the
        // threshold is 1000 + 8000 = 9000. At clock 9001 the token is invalidated and fetched
        // again. isValidToken keeps total positive.
        long total = tokenInfo.expireTime - tokenInfo.issueTime;
        if (clock.currentTimeMillis() > tokenInfo.issueTime + total * 4 / 5) {
            invalidateToken();
            populateLocalTokenCache();
        }
    }

    /**
     * Fetches only when the cache holds no valid record. A record with an account id but no key or
     * no kid is invalidated using its own raw string and fetched again by recursion. Any other
     * invalid record throws.
     */
    private void populateLocalTokenCache() throws Exception {
        if (isValidToken(tokenInfo)) {
            return;
        }
        String newTokenInfoStr = getAuthToken(TOKEN_INFO_TYPE);
        TokenInfo newToken = gson.fromJson(newTokenInfoStr, TokenInfo.class);
        if (isValidToken(newToken)) {
            // The raw string is kept alongside the parsed record because invalidation needs the
            // exact string that the account manager issued.
            tokenInfoStr = newTokenInfoStr;
            tokenInfo = newToken;
        } else if (isIncompleteToken(newToken)) {
            Timber.d("Token is incomplete. Refreshing it");
            invalidateToken(newTokenInfoStr);
            populateLocalTokenCache();
        } else {
            throw new RuntimeException(new Throwable("Received invalid access token JSON"));
        }
    }

    /**
     * A record counts as valid only when every field is present and expireTime is strictly after
     * issueTime, which keeps the lifetime used in the refresh check positive.
     */
    protected boolean isValidToken(TokenInfo token) {
        return token != null
                && token.token != null
                && token.expireTime > token.issueTime
                && token.privateKey != null
                && token.kid != null
                && token.accountId != null;
    }

    /*
    A token is incomplete when it has an account id but lacks the private key or the kid.
     */
    protected boolean isIncompleteToken(TokenInfo token) {
        return token.accountId != null && (token.privateKey == null || token.kid == null);
    }

    /**
     * Makes the subclass set the account before a token is requested. getResult blocks until the
     * authenticator answers, which is why callers run on the io scheduler. The outcome is one of
     * three: the token string, an AuthenticatorException with the bundle's error message, or a
     * RuntimeException when the bundle is missing or holds neither.
     */
    private String getAuthToken(String tokenType) throws Exception {
        populateLocalAccountCache();
        AccountManagerFuture<Bundle> result = accountManager.getAuthToken(
                account,
                tokenType,
                null,
                null,
                null,
                null);
        Bundle bundle = result.getResult();
        if (bundle == null) {
            throw new RuntimeException("Access token bundle not supplied");
        } else {
            String output = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            if (output != null) {
                return output;
            } else if (bundle.containsKey(AccountManager.KEY_ERROR_MESSAGE)) {
                throw new AuthenticatorException(bundle.getString(AccountManager.KEY_ERROR_MESSAGE));
            } else {
                throw new RuntimeException("Access token bundle does not contain token or error message");
            }
        }
    }

    public void invalidateToken() throws Exception {
        invalidateToken(tokenInfoStr);
    }

    /**
     * Clears both cached forms, so the next read goes to the account manager.
     */
    protected void invalidateToken(String accessToken) throws Exception {
        accountManager.invalidateAuthToken(getAccountType(), accessToken);
        resetTokenStrings();
    }

    /**
     * Lists accounts of the subclass's type and picks the one with a matching name; returns null
     * when there is none.
     */
    protected Account getAccount() {
        for (Account account : accountManager.getAccountsByType(getAccountType())) {
            if (Objects.equals(account.name, getAccountName())) {
                return account;
            }
        }
        return null;
    }

    private boolean resetAccountInternal() throws Exception {
        deleteAccountInternal();
        populateLocalAccountCache();
        return true;
    }

    /**
     * A missing account counts as success. getResult waits for the removal to finish before the
     * account field is cleared.
     */
    protected boolean deleteAccountInternal() throws Exception {
        Account account = getAccount();
        if (account == null) {
            return true;
        }
        Timber.d("Deleting account");
        accountManager.removeAccount(account, null, null).getResult();
        this.account = null;
        return true;
    }

    @Override
    public synchronized DebugDisplayProperties getDebugDisplayProperties() {
        if (tokenInfo != null) {
            return new DebugDisplayProperties(
                    tokenInfo.token,
                    tokenInfo.accountId,
                    tokenInfo.issueTime,
                    tokenInfo.expireTime);
        }
        return new DebugDisplayProperties(null, null, 0, 0);
    }

    void resetTokenStrings() {
        tokenInfoStr = null;
        tokenInfo = null;
    }

    @Override
    public Completable invalidateAndDeleteAccount() {
        // Invalidates first, while the raw token string is still cached, and then deletes the
        // account.
        return toIoCompletable(() -> {
            invalidateToken();
            return deleteAccountInternal();
        });
    }

    protected abstract void populateLocalAccountCache() throws Exception;

    protected abstract String getAccountName();

    protected abstract String getAccountType();

    /**
     * Gson fills these fields by name from the token JSON; issueTime and expireTime are compared
     * against Clock.currentTimeMillis.
     */
    protected static class TokenInfo {
        String token;
        long issueTime;
        long expireTime;
        String accountId;
        String kid;
        String privateKey;
    }

    /**
     * Time source for the expiry check. The public constructor uses System.currentTimeMillis, and
     * the package-private one accepts any other.
     */
    interface Clock {
        long currentTimeMillis();
    }
}

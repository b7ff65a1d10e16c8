/*
 * Fetches each page with Jsoup on an RxJava IO thread and turns the response into PageData with
 * PageDataParser. The result or error is handed to the listener on the Android main thread. Each
 * URL gets its own subscription in one CompositeDisposable. After destroy clears the listener and
 * disposes them all, pending results are dropped, and the composite disposes any subscription
 * added later at once.
 */
package com.norletor.homescreen.apps.webloader;

import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import timber.log.Timber;

/**
 * Default loader implementation. Supports only web pages as input.
 */
public final class WebDataLoader implements IWebDataLoader {
    private IWebDataLoader.Listener mListener;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    public void startLoading(final List<String> urlList) {
        // Empty entries are skipped here; the single-URL overload passes its argument to the
        // request unchecked.
        for (String url : urlList) {
            if (TextUtils.isEmpty(url))
                continue;
            addToLoadingQueue(url);
        }
    }

    @Override
    public void startLoading(String url) {
        addToLoadingQueue(url);
    }

    @Override
    public void setOnDataLoadedListener(final IWebDataLoader.Listener listener) {
        mListener = listener;
    }

    @Override
    public void destroy() {
        mListener = null;
        mDisposable.dispose();
    }

    private void addToLoadingQueue(final String url) {
        mDisposable.add(getEmitter(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyObserver));
    }

    /**
     * Receives either a value or an error from the subscription. Results that arrive after the
     * listener was cleared are ignored.
     */
    private void notifyObserver(final PageData pageData, final Throwable error) {
        if (mListener == null)
            return;
        if (error == null) {
            if (pageData == null) {
                mListener.onErrorLoading("Error during parsing page");
            } else {
                mListener.onDataLoaded(pageData);
            }
        } else {
            mListener.onErrorLoading(error.getMessage());
        }
    }

    private Single<PageData> getEmitter(final String url) {
        return Single.create(emitter -> {
            try {
                final Connection.Response resp = getResponse(url);
                PageData pageData = PageDataParser.getPageDataFromResponse(url, resp);
                // Emitting is skipped once the loader is disposed, so a late error is not raised
                // as an undeliverable error.
                if (!mDisposable.isDisposed())
                    emitter.onSuccess(pageData);
            } catch (Throwable err) {
                Timber.e(err);
                if (!mDisposable.isDisposed())
                    emitter.onError(err);
            }
        });
    }

    /**
     * HTTP error statuses still return a page to parse, and redirects are followed, so resp.url()
     * may differ from the input. The parser resolves icon links against that final address. The
     * timeout is 15 seconds.
     */
    private Connection.Response getResponse(final String url) throws Exception {
        return Jsoup.connect(url)
                .method(Connection.Method.GET)
                .timeout(TIMEOUT_MS)
                .userAgent(USER_AGENT)
                .validateTLSCertificates(true)
                .ignoreHttpErrors(true)
                .followRedirects(true)
                .execute();
    }

    // value of http request timeout
    private static final int TIMEOUT_MS = 15000;
    // User agent for Jsoup requests
    private static final String USER_AGENT = "Mozilla";
}

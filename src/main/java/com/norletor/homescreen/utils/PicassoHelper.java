/*
 * Lazily builds one shared Picasso instance on an OkHttp client that retries failed connections
 * and rewrites two headers on each network request. Double-checked locking on the volatile field
 * means only the first caller's context is used to build it.
 */
package com.norletor.homescreen.utils;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PicassoHelper {
    private static volatile Picasso singleton;

    public static Picasso get(Context context) {
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .addNetworkInterceptor((Interceptor.Chain chain) -> {
                                Request.Builder builder = chain.request().newBuilder();
                                // Each header is removed before it is added, so the request
                                // carries exactly one value of each and replaces whatever was set
                                // earlier.
                                builder.removeHeader("Accept-Encoding");
                                builder.removeHeader("User-Agent");
                                builder.addHeader("Accept-Encoding", "*");
                                builder.addHeader("User-Agent", "Mozilla");
                                return chain.proceed(builder.build());
                            })
                            .build();
                    singleton = new Picasso.Builder(context)
                            .downloader(new OkHttp3Downloader(okHttpClient))
                            .build();
                    // Logging stays on for every later caller of this instance.
                    singleton.setLoggingEnabled(true);
                }
            }
        }
        return singleton;
    }

}

/*
 * Copies each outgoing request with Cache-Control set to no-cache, replacing any value already
 * present, and passes the copy down the OkHttp chain.
 */
package com.player.zaltv.providers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Asks that activation replies are never served from a cache. */
public final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Cache-Control", "no-cache").build());
    }
}

package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import okhttp3.Call;

/**
 * Stand-in for ExoPlayer's OkHttp extension, which no registry here serves. It hands the HTTP work
 * to ExoPlayer's own HTTP data source with the given user agent; the OkHttp client is not used.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final DefaultHttpDataSource.Factory delegate;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        // Cross-protocol redirects are switched on here, while DefaultHttpDataSource on its own
        // leaves them off.
        delegate = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
    }

    @Override
    public DataSource createDataSource() {
        return delegate.createDataSource();
    }
}

/*
 * Decides how the player handles media load errors. File-source errors are not retried. Every
 * other error is reported to the optional listener and retried with no retry limit and no track
 * exclusion, after a delay that grows by one second per error up to five seconds.
 */
package com.player.zaltv.model;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;

import java.io.IOException;

/**
 * Load error policy that retries without limit with a capped linear delay and reports retries to a listener.
 */
public final class ListeningLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {

    public RetryListener listener;

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        final int dataType = loadErrorInfo.mediaLoadData.dataType;
        final long loadDurationMs = loadErrorInfo.loadEventInfo.loadDurationMs;
        final IOException exception = loadErrorInfo.exception;
        final int errorCount = loadErrorInfo.errorCount;

        // Returning TIME_UNSET here makes the error fatal, so the listener is not told about it.
        if (exception instanceof FileDataSource.FileDataSourceException) {
            return C.TIME_UNSET;
        }

        if (listener != null) {
            listener.onRetry(dataType, loadDurationMs, exception, errorCount);
        }

        // The first error retries at once, errorCount 3 waits 2000 ms, and errorCount 7 or more
        // stays at 5000 ms.
        return Math.min((errorCount - 1) * 1000, 5000);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return Integer.MAX_VALUE;
    }

    @Override
    public long getBlacklistDurationMsFor(LoadErrorInfo loadErrorInfo) {
        return C.TIME_UNSET;
    }

    public interface RetryListener {
        void onRetry(int dataType, long loadDurationMs, IOException exception, int errorCount);
    }
}

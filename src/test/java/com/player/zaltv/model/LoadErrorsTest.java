/*
 * Checks how stream load failures are handled. ListeningLoadErrorPolicy decides retry delays and
 * exclusion, and reports each retryable failure to its listener. PlaybackPresenter.ErrorMessages
 * turns exceptions into viewer-facing text, and PlaybackPresenter.onRetry puts that text on a
 * PlayerView. The static helpers build the ExoPlayer error records the policy is fed, all for one
 * manifest load that took 1500 ms.
 */
package com.player.zaltv.model;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.player.zaltv.presentation.startup.PlaybackPresenter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a failing stream gets: the retries the policy allows and the message the presenter maps. */
@RunWith(RobolectricTestRunner.class)
public class LoadErrorsTest {
    /**
     * One DataSpec shared by every error record and exception in these tests.
     */
    static final DataSpec SPEC = new DataSpec(Uri.parse("http://127.0.0.1:1/live.m3u8"));

    static LoadErrorHandlingPolicy.LoadErrorInfo info(IOException error, int errorCount) {
        // The arguments are task id 1, the spec and URI, no response headers, elapsed realtime 0,
        // a load duration of 1500 ms and 0 bytes; that 1500 is what the listener receives as
        // loadDurationMs.
        LoadEventInfo event = new LoadEventInfo(1, SPEC, Uri.parse("http://127.0.0.1:1/live.m3u8"), Collections.emptyMap(), 0, 1500, 0);
        // errorCount passes through unchanged, so each assertion can pick the attempt it wants
        // without replaying earlier failures.
        return new LoadErrorHandlingPolicy.LoadErrorInfo(event, new MediaLoadData(C.DATA_TYPE_MANIFEST), error, errorCount);
    }

    static HttpDataSource.InvalidResponseCodeException notFound() {
        // A 404 with the reason Not Found and an empty body; describe turns the code and reason
        // into the lower-case suffix of its message.
        return new HttpDataSource.InvalidResponseCodeException(404, "Not Found", Collections.emptyMap(), SPEC, new byte[0]);
    }

    @Test
    public void failedLoadsAreRetriedForeverWithAGrowingDelayAndReported() {
        ListeningLoadErrorPolicy policy = new ListeningLoadErrorPolicy();
        List<String> reported = new ArrayList<>();
        // Each report is flattened to one string of data type, duration and error count, so the
        // whole sequence can be compared at once.
        policy.listener = (dataType, loadDurationMs, exception, errorCount) -> reported.add(dataType + " " + loadDurationMs + " " + errorCount);

        // The first failure is retried at once, the third after 2000 ms and the twelfth after 5000
        // ms, so the delay grows with the count.
        assertEquals(0, policy.getRetryDelayMsFor(info(notFound(), 1)));
        assertEquals(2000, policy.getRetryDelayMsFor(info(notFound(), 3)));
        assertEquals(5000, policy.getRetryDelayMsFor(info(notFound(), 12)));
        // A minimum retry count of Integer.MAX_VALUE means the loader never gives up on its own.
        assertEquals(Integer.MAX_VALUE, policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA));
        // C.TIME_UNSET here means the failing 404 is not excluded.
        assertEquals(C.TIME_UNSET, policy.getBlacklistDurationMsFor(info(notFound(), 1)));
        // Only the three getRetryDelayMsFor calls report; the retry-count and exclusion queries
        // add nothing to the list.
        assertEquals(java.util.Arrays.asList(C.DATA_TYPE_MANIFEST + " 1500 1", C.DATA_TYPE_MANIFEST + " 1500 3",
                C.DATA_TYPE_MANIFEST + " 1500 12"), reported);

        // A local file that fails is not retried and not reported.
        assertEquals(C.TIME_UNSET, policy.getRetryDelayMsFor(info(new FileDataSource.FileDataSourceException(new IOException()), 1)));
        assertEquals(3, reported.size());
    }

    @Test
    public void streamErrorsAreDescribedForTheViewer() {
        assertEquals("This stream is unavailable (http 404 not found)", PlaybackPresenter.ErrorMessages.describe(notFound()));
        assertEquals("Unrecognized input format", PlaybackPresenter.ErrorMessages.describe(
                new UnrecognizedInputFormatException("no extractor", Uri.parse("http://127.0.0.1:1/x"))));
        // Both HTTP cases are open failures and differ only in their cause: a
        // SocketTimeoutException selects the timeout text, while a plain IOException gets the
        // generic connect text.
        assertEquals("Connection timed out", PlaybackPresenter.ErrorMessages.describe(
                new HttpDataSource.HttpDataSourceException(new SocketTimeoutException(), SPEC, HttpDataSource.HttpDataSourceException.TYPE_OPEN)));
        assertEquals("Unable to connect to stream", PlaybackPresenter.ErrorMessages.describe(
                new HttpDataSource.HttpDataSourceException(new IOException(), SPEC, HttpDataSource.HttpDataSourceException.TYPE_OPEN)));
        // An exception that describe does not recognise yields null rather than a fallback text.
        assertEquals(null, PlaybackPresenter.ErrorMessages.describe(new IOException()));
    }

    @Test
    public void aRetriedLoadShowsItsErrorOnThePresentersView() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.google.android.exoplayer2.ui.PlayerView view = new com.google.android.exoplayer2.ui.PlayerView(activity);
        // The presenter gets null as its third argument, a fresh Handler and an empty callback;
        // onRetry is called as the policy's listener would call it, for the first manifest
        // failure.
        new PlaybackPresenter(activity, view, null, new android.os.Handler(), () -> { }).onRetry(C.DATA_TYPE_MANIFEST, 1500, notFound(), 1);
        // Runs any work onRetry queued on the main thread, so the error text is set before it is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // exo_error_message is the PlayerView's own error text view, looked up through the
        // ExoPlayer UI resources.
        android.widget.TextView message = view.findViewById(com.google.android.exoplayer2.ui.R.id.exo_error_message);
        assertEquals("This stream is unavailable (http 404 not found)", message.getText().toString());
    }
}

/*
 * Turns ExoPlayer load and playback failures into user-facing text on a PlayerView. The load-error
 * policy calls onRetry, which hops to the UI thread and sets the text produced by
 * ErrorMessages.describe. The player view's retry action comes back through preparePlayback, which
 * asks the player to retry. ErrorMessages builds messages for renderer and source errors. When it
 * is bound to a presenter that reports being offline, it also reposts the presenter's runnable on
 * the presenter's handler after one second. A single static cookie manager, accepting cookies only
 * from the original server, is shared by all instances.
 */
package com.player.zaltv.presentation.startup;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSource.FileDataSourceException;
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidContentTypeException;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.google.android.exoplayer2.upstream.Loader.UnexpectedLoaderException;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.play.iptvshqip.R;
import com.player.zaltv.model.ListeningLoadErrorPolicy.RetryListener;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketTimeoutException;
import java.util.Locale;

@Deprecated
public final class PlaybackPresenter implements PlaybackPreparer, RetryListener {

    /**
     * Static, so its policy is set once when the class loads, by the static block below.
     */
    private static final CookieManager cookieManager = new CookieManager();

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private Context context;
    private Handler handler;
    private boolean errorShown;
    private Runnable hideRunnable;


    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlaybackPresenter(Context context, PlayerView playerView, SimpleExoPlayer player, Handler handler, Runnable hideRunnable) {
        this.context = context;
        this.playerView = playerView;
        this.player = player;
        this.handler = handler;
        this.hideRunnable = hideRunnable;
    }

    /**
     * Called for each retried load error; the message is set on the UI thread, and any exception,
     * including a failed cast when the context is not an Activity, is swallowed.
     */
    @Override
    public void onRetry(int dataType, long loadDurationMs, IOException exception, int loadErrorCount) {
        try {
            if (this.context == null) return;
            ((Activity) context).runOnUiThread(() -> showError(exception));
        } catch (Exception ignored) { //Ignore
        }
    }

    /**
     * Re-prepares the player after an error; does nothing when there is no player.
     */
    @Override
    public void preparePlayback() {
        if (player == null) return;
        player.retry();
    }

    /**
     * Reports offline only when no network is active or none is connected or connecting; a null
     * context or a failed query counts as online, so source errors then fall through to
     * describe().
     */
    private boolean isOffline() {
        if (this.context == null) return false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * describe() can return null for exception types it does not recognize, and that null is
     * passed to the view unchanged.
     */
    private void showError(IOException error) {
        if (playerView!=null) {
            if (error!=null) {
                errorShown = true;
                playerView.setCustomErrorMessage(new PlaybackPresenter.ErrorMessages(this).describe(error));
            }
        }
    }

    /**
     * Built either with a presenter, leaving the context null, or with a context, leaving the
     * presenter null; only the presenter form runs the offline check and the rescheduling.
     */
    public static final class ErrorMessages implements ErrorMessageProvider<ExoPlaybackException> {

        private PlaybackPresenter playbackPresenter;
        private Context context;

        private ErrorMessages(PlaybackPresenter playbackPresenter) {
            this.playbackPresenter = playbackPresenter;
        }

        public ErrorMessages(Context context) {
            this.context = context;
        }

        /**
         * Picks a decoder-specific string for renderer errors, "No network connection" or
         * describe() text for source errors, and the generic string otherwise; the first element
         * of the returned pair is always 0.
         */
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    DecoderInitializationException decoderInitializationException =
                            (DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was chosen, so the message explains why:
                    // the decoder query failed, a secure decoder was required, or no decoder
                    // exists for the MIME type.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
                            errorString = context.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    context.getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    context.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = context.getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }

            boolean noNetwork = false;
            if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                if (this.playbackPresenter != null && this.playbackPresenter.isOffline()) {
                    errorString = "No network connection";
                    noNetwork = true;
                } else {
                    errorString = describe(e.getSourceException());
                }
            }

            // Also covers source errors for which describe() returned null.
            if (errorString == null) {
                errorString = context.getString(R.string.error_generic);
            }

            // Without a network, reschedule the presenter's pending task shortly
            if (noNetwork && this.playbackPresenter!=null) {
                // Removes the pending post first so that repeated offline errors leave only one
                // scheduled run, 1000 ms after the latest error.
                this.playbackPresenter.handler.removeCallbacks(this.playbackPresenter.hideRunnable);
                this.playbackPresenter.handler.postDelayed(this.playbackPresenter.hideRunnable, 1000l);
            }

            return Pair.create(0, errorString);
        }

        /**
         * For example, an InvalidResponseCodeException with code 404 and message "Not Found" gives
         * "This stream is unavailable (http 404 not found)"; exception types not handled here give
         * null.
         */
        public static String describe(IOException error) {
            String errorString = null;
            if (error instanceof HttpDataSourceException) {
                HttpDataSourceException httpExceptions = (HttpDataSourceException) error;
                if (httpExceptions instanceof InvalidResponseCodeException) {
                    InvalidResponseCodeException invalidResponseCodeException = (InvalidResponseCodeException) httpExceptions;
                    int code = invalidResponseCodeException.responseCode;
                    // Lowercases the server's reason phrase; a missing phrase becomes "Unknown",
                    // which is not lowercased.
                    String morphed = invalidResponseCodeException.responseMessage == null ? "Unknown" : invalidResponseCodeException.responseMessage.toLowerCase();

                    errorString = String.format(Locale.US, "This stream is unavailable (http %d %s)", code, morphed);
                } else if (httpExceptions instanceof InvalidContentTypeException) {
                    errorString = "This stream doesn't have a valid content type";
                } else if (httpExceptions.getCause() instanceof SocketTimeoutException) {
                    errorString = "Connection timed out";
                } else {
                    errorString = "Unable to connect to stream";
                }
            }

            // This chain is checked after the HTTP branch and can replace its text; an exception
            // that matches neither branch leaves the result null.
            if (error instanceof UnrecognizedInputFormatException) {
                errorString = "Unrecognized input format";
            } else if (error instanceof FileDataSourceException) {
                errorString = "Invalid stream source";
            } else if (error instanceof UnexpectedLoaderException) {
                errorString = "Error loading stream";
            }

            return errorString;
        }
    }
}

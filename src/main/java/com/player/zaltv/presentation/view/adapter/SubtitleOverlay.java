/*
 * Bridges a SimpleExoPlayer to leanback's playback glue: the glue's play, pause and seek calls go
 * to the player, and the player's listener events become PlayerAdapter callbacks. Attaching to the
 * host registers this object as the player's listener; detaching unregisters it and stops the
 * progress loop. While progress updating is enabled, a main-thread Runnable reports current and
 * buffered position every second. Text cues go to the subtitle view, and player errors are
 * reported with a message from errorMessageProvider when one is set.
 */
package com.player.zaltv.presentation.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/**
 * Leanback's player adapter over an ExoPlayer: the playback controls drive the player through it,
 * it reports position, state and errors back to them, and it draws the player's text cues on the
 * given subtitle view.
 */
public final class SubtitleOverlay extends PlayerAdapter implements Player.Listener {

    private static final long PROGRESS_UPDATE_MS = 1000;

    public ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;

    private final SimpleExoPlayer player;
    private final SubtitleView subtitleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every PROGRESS_UPDATE_MS, so once started it keeps running until its
     * callbacks are removed from the handler.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            getCallback().onCurrentPositionChanged(SubtitleOverlay.this);
            getCallback().onBufferedPositionChanged(SubtitleOverlay.this);
            handler.postDelayed(this, PROGRESS_UPDATE_MS);
        }
    };

    public SubtitleOverlay(Context context, SimpleExoPlayer player, SubtitleView subtitleView) {
        this.player = player;
        this.subtitleView = subtitleView;
    }

    @Override
    public void onAttachedToHost(androidx.leanback.media.PlaybackGlueHost host) {
        player.addListener(this);
    }

    @Override
    public void onDetachedFromHost() {
        player.removeListener(this);
        handler.removeCallbacks(updateProgress);
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long positionInMs) {
        player.seekTo(positionInMs);
    }

    @Override
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        // Playing means playWhenReady with the player buffering or ready; a paused player, or one
        // that is idle or ended, counts as not playing.
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && player.getPlayWhenReady();
    }

    @Override
    public boolean isPrepared() {
        return player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public long getDuration() {
        long duration = player.getDuration();
        // An unknown duration, which ExoPlayer reports as C.TIME_UNSET, is passed on as -1.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Removing first keeps at most one update loop queued, even when enabled is set true twice
        // in a row.
        handler.removeCallbacks(updateProgress);
        if (enabled) {
            handler.post(updateProgress);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Both play and prepared state are reported on every change, since moving into or out of
        // STATE_IDLE changes isPrepared as well as isPlaying.
        getCallback().onPlayStateChanged(this);
        getCallback().onPreparedStateChanged(this);
        if (state == Player.STATE_ENDED) {
            getCallback().onPlayCompleted(this);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void onCues(java.util.List<com.google.android.exoplayer2.text.Cue> cues) {
        if (subtitleView != null) {
            subtitleView.setCues(cues);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String message = "";
        if (errorMessageProvider != null) {
            Pair<Integer, String> described = errorMessageProvider.getErrorMessage(error);
            // Only the message text is used; the pair's integer is dropped, and error.type is sent
            // as the code instead.
            message = described.second;
        }
        getCallback().onError(this, error.type, message);
    }
}

/*
 * Plays a channel stream with ExoPlayer inside a leanback playback fragment, with a PlayerView
 * placed under the leanback controls and a PlaybackControlsGlue driving the controls row.
 * initializePlayer builds the player and its helpers, and releasePlayer tears them down. They are
 * paired with onStart/onStop above API 23 and with onResume/onPause otherwise, while PlaybackState
 * keeps the stream URL, track choices and resume position across these cycles. setChannel picks
 * the stream, and buildMediaSource with createSourceForType turns its URI into a DASH,
 * SmoothStreaming, HLS or progressive source. Overlay visibility rests on two flags, ignoreHide
 * and controlsLocked, which swipes, key presses and player state events set before calling the
 * guarded overrides. Load errors appear as a message on the player view, and unsupported tracks as
 * toasts.
 */
package com.player.zaltv.presentation.view.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.play.iptvshqip.R;
import com.player.zaltv.MainApplication;
import com.player.zaltv.model.ListeningLoadErrorPolicy;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.presentation.startup.PlaybackPresenter;
import com.player.zaltv.presentation.view.adapter.SubtitleOverlay;
import com.player.zaltv.ui.components.SwipeGestureListener;
import com.player.zaltv.util.HttpClientFactory;
import com.player.zaltv.util.UiHelper;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import okhttp3.OkHttpClient;

public class PlaybackFragment extends PlaybackSupportFragment {

    /**
     * The activity, set in onActivityCreated only when it implements PlaybackHost; it stays null
     * otherwise, and every use in this class checks for null first.
     */
    private PlaybackHost host;
    /**
     * The state from the previous onPlayerStateChanged call, used at STATE_ENDED to tell an end
     * reached straight from buffering apart from any other end.
     */
    private int lastPlaybackState;
    /**
     * While true, the setFadingEnabled(boolean) override ignores calls.
     */
    private boolean ignoreHide;

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Last track groups seen by onTracksChanged, compared by reference to skip repeated reports;
     * initializePlayer resets it to null so a new player's first report is always handled.
     */
    private TrackGroupArray trackGroups;

    /**
     * The showControlsOverlay(boolean) override forwards only while this is true.
     */
    private boolean controlsLocked;
    private boolean rowSelected;
    /**
     * True where UiHelper reports D-pad navigation; set in onActivityCreated and read by
     * onItemSelected to skip the click-on-select behaviour on such devices.
     */
    private boolean isTelevision;

    /**
     * PlayerView resize mode from the RESIZE_MODE argument; it stays 0 when the argument is
     * missing.
     */
    private int resizeMode;

    /**
     * The channel last passed to setChannel, kept even while no player exists so onResume can
     * replay it into a new player.
     */
    private Channel channel;
    /**
     * The channel before the latest setChannel call; onTracksChanged shows unsupported-track
     * toasts only when this differs by reference from channel, so re-setting the same channel
     * stays silent.
     */
    private Channel previousChannel;
    /**
     * Resume data for the current stream; releasePlayer fills it but never clears it, so it
     * outlives each player instance.
     */
    private PlaybackState state;
    /**
     * OkHttp client built in initializePlayer and shared by every HTTP data source that
     * buildMediaSource creates.
     */
    private OkHttpClient httpClient;

    private PlayerView playerView;
    private SubtitleOverlay subtitleOverlay;
    private Unbinder bindings;
    private PlaybackControlsGlue controller;
    private HostControlsListener controlsListener;

    private DefaultExtractorsFactory extractorsFactory;
    private OkHttpDataSourceFactory httpDataSourceFactory;
    private PlaybackPresenter.ErrorMessages errorMessages;
    private ListeningLoadErrorPolicy loadErrorPolicy;

    private GestureDetector gestureDetector;
    /**
     * Posted on playerView with a delay by onPlayerStateChanged; every state change and
     * releasePlayer remove pending posts before anything else.
     */
    private Runnable hideControlsTask = () -> hideControlsOverlay(true);

    /**
     * Milliseconds from the BUFFER_SIZE argument, 0 when absent; createLoadControl uses it as the
     * amount buffered before playback starts.
     */
    private int bufferSize;

    @BindDimen(R.dimen.playback_progress_margin_left)
    int playbackProgressMarginLeft;

    @BindDimen(R.dimen.playback_play_pause_margin_bottom)
    int playbackPlayPauseMarginBottom;

    @BindDimen(R.dimen.playback_secondary_controls_margin_top)
    int playbackSecondaryControlsMarginTop;

    @BindView(R.id.gtv_playback_audio_track)
    View audioTrack;

    @BindView(R.id.txt_audio_only_channel)
    TextView audioTrackTitle;

    @BindView(R.id.controls_dock)
    ViewGroup controlsDock;

    /**
     * Called from onTracksChanged whenever the current tracks are not a single audio-only group.
     */
    public void hideAudioTrack() {
        audioTrack.setVisibility(View.GONE);
    }

    public interface PlaybackHost {
        boolean hasNext();

        boolean hasPrevious();

        /**
         * When this returns true, every swipe only switches fading off and is consumed.
         */
        boolean isControlsLocked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them resizeMode and bufferSize keep their default of 0.
        // A fresh PlaybackState is made on each creation and nothing here reads one back from
        // savedInstanceState.
        final Bundle args = getArguments();
        if (args != null) {
            resizeMode = args.getInt("RESIZE_MODE", resizeMode);
            bufferSize = args.getInt("BUFFER_SIZE");
        }
        state = new PlaybackState();
    }

    @Override
    @Deprecated
    public final void setFadingEnabled(boolean shown) {
        if (ignoreHide)
            return;
        super.setFadingEnabled(shown);
    }

    /**
     * The guard is lifted for one call and then always left set. From the first call on, every
     * other setFadingEnabled call is ignored.
     */
    public final void setControlsVisibleUnguarded(boolean shown) {
        ignoreHide = false;
        super.setFadingEnabled(shown);
        ignoreHide = true;
    }

    /**
     * The lock must be set before showControlsOverlay, or the override ignores the call.
     */
    private void showControls() {
        controlsLocked = true;
        showControlsOverlay(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        // Switches the superclass fading off and arms the ignoreHide guard before the superclass
        // builds its views.
        setControlsVisibleUnguarded(false);
        View originalView = super.onCreateView(inflater, container, icicle);
        ViewGroup contentView = (ViewGroup) originalView;

        // Inflated without attaching so it can be inserted at index 0, below the superclass's
        // controls, which then draw on top of the video.
        playerView = (PlayerView) LayoutInflater.from(getContext())
                .inflate(R.layout.player_view, contentView, false);

        contentView.addView(playerView, 0);
        // Binds the dimension and view fields against the content view, which holds both the
        // superclass layout and the player view.
        bindings = ButterKnife.bind(this, originalView);

        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener() {
            @Override
            public boolean onSwipe(Direction direction) {

                // While the host reports locked controls, any swipe only turns fading off and
                // counts as handled.
                if (host != null && host.isControlsLocked()) {
                    setControlsVisibleUnguarded(false);
                    return true;
                }

                new StringBuilder("Direction: ").append(direction);
                // A swipe up locks and then shows the overlay; the lock must come first because
                // showControlsOverlay ignores calls while unlocked.
                if (direction == Direction.UP) {
                    controlsLocked = true;
                    showControlsOverlay(false);
                    return true;
                }

                // A swipe down turns fading back on and drops the lock, so the overlay can fade
                // and later show requests are ignored until something locks again.
                if (direction == Direction.DOWN) {
                    setControlsVisibleUnguarded(true);
                    controlsLocked = false;
                    return true;
                }
                // Left and right swipes are also reported as handled, without any other effect.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // The wrapper becomes the fragment's root view, so getView() returns it and every touch
        // and key passes through its dispatch overrides before reaching the leanback views.
        PlaybackFragment.TouchInterceptLayout wrapperView = new PlaybackFragment.TouchInterceptLayout(getContext());
        wrapperView.addView(contentView);

        return wrapperView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof PlaybackHost) {
            host = (PlaybackHost) getActivity();
        }

        isTelevision = UiHelper.usesDpadNavigation(getContext());

        if (getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Copies the track parameters, play-when-ready flag, window index and content position into
     * state; releasePlayer calls it before the player goes away, and onTracksChanged calls it on
     * every track report.
     */
    private void saveState() {
        if (state == null)
            return;

        if (trackSelector != null) {
            state.trackParameters = trackSelector.getParameters();
        }

        if (player != null) {
            state.playWhenReady = player.getPlayWhenReady();
            state.windowIndex = player.getCurrentWindowIndex();
            // Clamped at 0 so a negative content position is never stored as the resume point.
            state.position = Math.max(0, player.getContentPosition());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it survives while the activity
        // is visible but paused.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bindings != null) {
            bindings.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This resets the lock so showControlsOverlay calls are ignored until something locks the controls again.
        controlsLocked = false;
        // Also builds a player whenever none exists, which covers onStart having returned early
        // because no activity was attached.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }

        // Replays the stored channel into the player; setChannel returns early if no channel has
        // been chosen yet. previousChannel then equals channel, so the track-support toasts stay
        // off for this replay.
        setChannel(channel);
    }

    @TargetApi(24)
    @Override
    public void onPause() {
        super.onPause();
        // Pausing goes through the glue's player adapter so the controls row reflects it; below
        // API 24 the player is then released as well.
        if (controller != null) {
            if (controller.getPlayerAdapter().isPlaying())
                controller.getPlayerAdapter().pause();
        }

        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Calls are ignored unless controlsLocked is true, and the argument is always replaced by
     * false. Callers set controlsLocked before calling showControlsOverlay.
     */
    @Override
    public final void showControlsOverlay(boolean lowProfile) {
        if (!controlsLocked)
            return;
        super.showControlsOverlay(false);
    }

    private MediaSource createSourceForType(Uri mediaUri, DataSource.Factory factory) {
        // With a null extension override, Util.inferContentType looks at the URI path: a path
        // ending in .mpd gives DASH, .m3u8 gives HLS, a SmoothStreaming manifest path gives
        // TYPE_SS, and anything else gives TYPE_OTHER, which uses the progressive source with the
        // TS-tuned extractors.
        int type = Util.inferContentType(mediaUri, null);

        MediaSource mediaSource = null;

        // Every branch attaches loadErrorPolicy, so failed loads of any source type reach
        // onLoadError.
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(factory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(mediaUri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(factory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(mediaUri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(factory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(mediaUri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(mediaUri);
                break;
            // A null result from here makes prepareMedia stop the player instead of preparing it.
            default:
                break;
        }

        return mediaSource;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onError(int errorType, CharSequence errorMessage) {

        super.onError(errorType, errorMessage);
        // Besides the superclass handling, the same text is shown as the player view's error
        // message.
        playerView.setCustomErrorMessage(errorMessage);
    }

    private DefaultLoadControl createLoadControl() {
        // Buffer targets in milliseconds: keep between 15000 and 50000 buffered, start playback
        // once bufferSize is loaded, and resume after a stall once 5000 is loaded. Time wins over
        // size limits, and -1 lets the load control work out its byte target itself. The builder
        // rejects a bufferSize below 0 or above the 15000 minimum.
        return new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(15000, 50000, bufferSize, 5000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(-1)
                .createDefaultLoadControl();
    }

    private void initializePlayer() {
        final FragmentActivity ctx = getActivity();

        // Without an attached activity nothing is built and player stays null, which onResume
        // checks for.
        if (ctx == null)
            return;

        final View view = getView();
        Objects.requireNonNull(view, "onCreateView must be called before calling initializePlayer. Root view is null");

        // The player view is looked up again from the root because releasePlayer clears this field
        // while the view itself stays in the hierarchy.
        playerView = view.findViewById(R.id.player_view);
        playerView.setShowBuffering(1);

        errorMessages = new PlaybackPresenter.ErrorMessages(ctx);
        loadErrorPolicy = new ListeningLoadErrorPolicy();
        // Routes every load error of the sources built later to onLoadError.
        loadErrorPolicy.listener = this::onLoadError;

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // Cleared so the new player's first onTracksChanged is not skipped as a repeat of the old
        // player's groups.
        trackGroups = null;

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(ctx);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        DefaultLoadControl loadControl = createLoadControl();

        // The flag lets the TS extractor treat keyframes that are not IDR frames as sync points.
        extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        // One client without timeouts serves all HTTP loads of this player instance.
        httpClient = HttpClientFactory.createClientWithoutTimeouts().build();
        httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient, MainApplication.getVersionInfo());

        // Create a SimpleExoPlayer and set it as the player for content playback.
        player = new SimpleExoPlayer.Builder(ctx, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(new PlayerEventHandler());

        Objects.requireNonNull(playerView, "The player view cannot be null");
        // The subtitle overlay wraps the player and the view's exo_subtitles view, and takes
        // errorMessages as its source of error text.
        subtitleOverlay = new SubtitleOverlay(getActivity(),
                player,
                (SubtitleView) playerView.findViewById(R.id.exo_subtitles));

        playerView.setResizeMode(resizeMode);
        subtitleOverlay.errorMessageProvider = errorMessages;

        // Setup leanback playback controls
        controlsListener = new HostControlsListener();

        controller = new PlaybackControlsGlue(getActivity(), subtitleOverlay, controlsListener, trackSelector);

        controller.setHost(new PlaybackSupportFragmentGlueHost(this));
        controller.setSeekEnabled(true);
        // Overlay auto-hide is off here; hideControlsTask and the swipe and key handlers that turn
        // fading back on hide the overlay instead.
        setControlsOverlayAutoHideEnabled(false);

        // The glue starts playback once media is prepared; the media itself is loaded later by
        // setChannel, which onResume calls.
        controller.playWhenPrepared();
        PlaybackFlags.enabled = false;

        playerView.setPlayer(player);
        playerView.setUseController(false);

        // The rows adapter is built last because it reads the glue's controls row and row
        // presenter.
        setAdapter(createRowsAdapter());
    }

    /**
     * Shows a message only after more than 3 retries or on a socket timeout. For example, 4
     * retries of a plain IOException shows one, a timeout on retry 1 shows one, and 3 retries
     * without a timeout show nothing. The activity is checked first because the fragment may
     * already be detached.
     */
    private void onLoadError(int dataType, long loadDurationMs, IOException exception, int retries) {
        if (getActivity() == null)
            return;

        boolean maxRetries = retries > 3;
        boolean timedOut = exception instanceof SocketTimeoutException;

        if (maxRetries || timedOut) {
            final Throwable cause = exception.getCause();
            // End-of-stream failures are skipped, whether thrown directly or as an HTTP data
            // source exception wrapping an IOException whose own cause is an EOFException.
            if (exception instanceof EOFException ||
                    (exception instanceof HttpDataSource.HttpDataSourceException
                            && (cause instanceof IOException)
                            && (cause.getCause() instanceof EOFException))) {
                // The stream reached its end; nothing is shown for that.
                return;
            }
            // The message is posted with runOnUiThread because view updates must run on the main
            // thread.
            getActivity().runOnUiThread(() -> showLoadError(exception));
        }
    }

    private void showLoadError(IOException exception) {
        // These checks cover a posted message arriving after releasePlayer has cleared the fields.
        if (errorMessages == null || playerView == null)
            return;

        final String message = PlaybackPresenter.ErrorMessages.describe(exception);
        // A null description means there is nothing to show for this exception.
        if (message == null)
            return;

        playerView.setCustomErrorMessage(message);
    }

    /**
     * Saves state, releases the player and clears the view and helper fields, so the next
     * initializePlayer starts from scratch; state and channel are kept for the replay. Does
     * nothing when no player exists.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                if (state != null) {
                    saveState();
                }

                player.release();
                player = null;

                // Pending hide tasks are removed before the view reference is dropped, since a
                // posted task would otherwise call hideControlsOverlay later.
                if (playerView != null)
                    playerView.removeCallbacks(hideControlsTask);
                playerView = null;
                trackSelector = null;
                controller = null;
                subtitleOverlay = null;
                controlsListener = null;
                errorMessages = null;
                loadErrorPolicy = null;
                extractorsFactory = null;
                httpDataSourceFactory = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Records the channel even when it returns early, so onResume can play it once a player
     * exists; it proceeds only with the view, glue and track selector in place.
     */
    public final void setChannel(Channel channel) {
        previousChannel = this.channel;
        this.channel = channel;

        if (channel == null)
            return;

        if (playerView == null
                || controller == null
                || trackSelector == null) {
            return;
        }

        // A different stream starts with a fresh playback state
        if (state == null || !Objects.equals(channel.uri, state.url)) {
            state = new PlaybackState();
            state.url = channel.uri;
        }

        // Clears any error message left from the previous stream before preparing.
        playerView.setCustomErrorMessage(null);
        controller.setTitle(channel.displayName);
        controller.setFavoriteState(channel.favorite);
        // Applies the saved track choices for this stream, or the defaults for a new one.
        trackSelector.setParameters(state.trackParameters);

        prepareMedia(channel);
        controller.getPlayerAdapter().play();
    }

    private MediaSource buildMediaSource(Channel channel) {
        final String url = channel.uri;
        final Uri uri = Uri.parse(url);
        MediaSource mediaSource;

        if (url.startsWith("rtmp://")) {
            mediaSource = createSourceForType(uri, new RtmpDataSourceFactory());
        } else if (TextUtils.isEmpty(channel.userAgent)) {
            mediaSource = createSourceForType(uri, new OkHttpDataSourceFactory(httpClient, MainApplication.getUserAgentAt(channel.playlistId)));
        } else {
            mediaSource = createSourceForType(uri, new OkHttpDataSourceFactory(httpClient, channel.userAgent));
        }
        return mediaSource;
    }

    private void prepareMedia(Channel channel) {
        Objects.requireNonNull(getContext(), "getContext() cannot be null prepare media failed");

        if (channel == null)
            return;

        MediaSource mediaSource = buildMediaSource(channel);

        // createSourceForType can return null; the player is then stopped and reset instead of
        // prepared.
        if (mediaSource == null) {
            player.stop(true);
            return;
        }

        // setChannel stores channel.uri in state.url before calling here, so for that caller the
        // URI check holds and the resume decision rests on windowIndex. For example, if
        // releasePlayer saved window 0 at 12000 ms, the player seeks there and prepare keeps that
        // position; with windowIndex unset, prepare resets to the default.
        boolean haveResumePosition = false;
        if (Objects.equals(channel.uri, state.url)) {

            haveResumePosition = state.windowIndex != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(state.windowIndex, state.position);
            }
        }
        player.prepare(mediaSource, !haveResumePosition, false);
    }

    @Override
    public final void setPlaybackRow(Row row) {
        super.setPlaybackRow(row);
    }

    private ArrayObjectAdapter createRowsAdapter() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // A single row: the glue's controls row class is mapped to the glue's playback row
        // presenter.
        presenterSelector.addClassPresenter(controller.getControlsRow().getClass(), controller.getPlaybackRowPresenter());

        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(presenterSelector);
        mRowsAdapter.add(controller.getControlsRow());

        // Item selection updates rowSelected, and the key intercept listener lets onKey see keys
        // before the rows handle them.
        setOnItemViewSelectedListener(this::onItemSelected);
        setOnKeyInterceptListener(this::onKey);

        return mRowsAdapter;
    }

    /**
     * On non-TV devices, while locked and the controls are shown, selecting an item also clicks its
     * R.id.button. rowSelected is true only for the controls row and gates onKey.
     */
    private void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (controlsLocked) {
            if (isControlsOverlayVisible() && !isTelevision) {
                if (itemViewHolder != null && itemViewHolder.view instanceof ViewGroup) {
                    View clickable = ((ViewGroup) itemViewHolder.view).findViewById(R.id.button);
                    if (clickable != null) {
                        clickable.performClick();
                    }
                }
            }
        }

        final boolean secondaryControl = item instanceof PlaybackControlsRow;

        if (secondaryControl) {
            rowSelected = true;
        } else {
            rowSelected = false;
        }
    }

    /**
     * Only key-down events are handled, and only while rowSelected. Right and left seek through
     * the glue. Up and the back-type keys turn fading on and drop the lock, so the overlay can
     * fade and later show requests are ignored. Returning false passes every other key on.
     */
    private boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {

        final int action = keyEvent.getAction();
        if (action == KeyEvent.ACTION_UP) {
            return false;
        }

        if (rowSelected) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                controller.fastForward();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                controller.rewind();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                setControlsVisibleUnguarded(true);
                controlsLocked = false;
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_ESCAPE
                    || keyCode == KeyEvent.KEYCODE_BUTTON_B) {

                setControlsVisibleUnguarded(true);
                controlsLocked = false;

                return true;
            }
        }

        return false;
    }

    /**
     * Resume data for one stream URL. writeToParcel and the Parcel constructor must keep the same
     * field order: url, playWhenReady as a byte, windowIndex, position, then trackParameters.
     */
    public static final class PlaybackState implements Parcelable {
        private DefaultTrackSelector.Parameters trackParameters;
        private boolean playWhenReady;
        private int windowIndex;
        private long position;
        String url = "";

        PlaybackState() {
            this.trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
            this.playWhenReady = true;
            // INDEX_UNSET marks no resume point; prepareMedia seeks only after saveState has
            // stored a real window index.
            this.windowIndex = C.INDEX_UNSET;
            this.position = C.TIME_UNSET;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeByte((byte) (playWhenReady ? 1 : 0));
            dest.writeInt(windowIndex);
            dest.writeLong(position);
            dest.writeParcelable(trackParameters, flags);
        }

        PlaybackState(Parcel source) {
            this.url = source.readString();
            this.playWhenReady = source.readByte() == 1;
            this.windowIndex = source.readInt();
            this.position = source.readLong();
            this.trackParameters = source.readParcelable(DefaultTrackSelector.Parameters.class.getClassLoader());
        }

        public static final Creator<PlaybackState> CREATOR = new Creator() {
            @Override
            public Object[] newArray(int size) {
                return new PlaybackState[size];
            }

            @Override
            public Object createFromParcel(Parcel source) {
                return new PlaybackState(source);
            }
        };
    }

    private class PlayerEventHandler implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // State is saved on every report, before the repeat check, so track choices are kept
            // even when the groups repeat.
            saveState();

            if (trackGroups == PlaybackFragment.this.trackGroups)
                return;

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // Support is checked only when a mapping exists and the channel changed since the last
            // setChannel call.
            if (mappedTrackInfo != null && previousChannel != channel) {
                boolean videoUnsupported = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
                boolean audioUnsupported = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;

                // With both track types unsupported, one combined toast is shown instead of two
                // separate ones.
                if (audioUnsupported && videoUnsupported) {
                    Toast.makeText(PlaybackFragment.this.getContext(),
                            PlaybackFragment.this.getContext().getString(R.string.error_unsupported_audio_video),
                            Toast.LENGTH_LONG)
                            .show();
                } else if (videoUnsupported) {
                    Toast.makeText(PlaybackFragment.this.getContext(),
                            PlaybackFragment.this.getContext().getString(R.string.error_unsupported_video),
                            Toast.LENGTH_LONG)
                            .show();
                } else if (audioUnsupported) {
                    Toast.makeText(PlaybackFragment.this.getContext(),
                            PlaybackFragment.this.getContext().getString(R.string.error_unsupported_audio),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }

            PlaybackFragment.this.trackGroups = trackGroups;

            // Audio-only detection needs exactly one track group, in which every format is null,
            // lacks a sample MIME type or has an audio/ one. For example, a single group of
            // audio/mp4a-latm formats shows the audio panel with the channel name, while two
            // groups, as in a video-plus-audio stream, hide it.
            if (trackGroups.length == 1) {
                boolean isAudioOnly = true;
                for (int i = 0; i < trackGroups.length; i++) {
                    TrackGroup group = trackGroups.get(i);
                    for (int j = 0; j < group.length; j++) {
                        Format format = group.getFormat(j);
                        boolean isAudio = format == null
                                || format.sampleMimeType == null
                                || format.sampleMimeType.startsWith("audio/");
                        if (!isAudio) {
                            isAudioOnly = false;
                            break;
                        }
                    }
                }
                if (isAudioOnly) {
                    String title = channel == null ? "" : channel.displayName;
                    // The bound views can be null once onDestroy has unbound them.
                    if (audioTrack != null && audioTrackTitle != null) {
                        audioTrackTitle.setText(title);
                        audioTrack.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideAudioTrack();
                }
            } else {
                hideAudioTrack();
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline,
                                      Object manifest,
                                      int reason) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playerView == null)
                return;

            // Any pending hide is cancelled on each state change, so only the newest state
            // schedules one.
            playerView.removeCallbacks(hideControlsTask);

            // Buffering on a dynamic window or one with unknown duration schedules hiding the
            // overlay after 30000 ms.
            if (playbackState == Player.STATE_BUFFERING) {
                // Live or unbounded streams
                SimpleExoPlayer player = PlaybackFragment.this.player;
                if (player != null
                        && (player.isCurrentWindowDynamic() || player.getDuration() == C.TIME_UNSET)) {
                    playerView.postDelayed(hideControlsTask, 30000);
                }
            } else if (playbackState == Player.STATE_READY) {
                // Reaching ready clears any error message a failed load left on the view.
                playerView.setCustomErrorMessage(null);

                if (host != null) {
                    PlaybackFragment.this.player.getVideoFormat();
                }

            } else if (playbackState == Player.STATE_ENDED) {
                // An end reached straight from buffering hides the overlay after 5000 ms. Any
                // other end replays the same channel through setChannel, which keeps the saved
                // state because the URI is unchanged.
                if (lastPlaybackState == Player.STATE_BUFFERING) {
                    playerView.postDelayed(hideControlsTask, 5000);
                } else {
                    setChannel(channel);
                }
            }

            // Recorded after handling, so the next call compares against this state.
            lastPlaybackState = playbackState;
        }
    }

    /**
     * Both answers come from host.hasPrevious, and both are false when there is no host.
     */
    private class HostControlsListener implements PlaybackControlsGlue.FavoriteCallbacks {

        @Override
        public boolean canSetFavorite() {
            if (host == null)
                return false;
            return host.hasPrevious();
        }

        @Override
        public boolean canUnsetFavorite() {
            if (host == null)
                return false;
            return host.hasPrevious();
        }
    }

    /**
     * Root wrapper returned by onCreateView; it sees every touch and key before the leanback views
     * do.
     */
    private class TouchInterceptLayout extends FrameLayout {
        public TouchInterceptLayout(Context context) {
            super(context);
        }

        // Touches go through the swipe detector before reaching the children
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Swipes are checked first; an event the detector reports as handled goes no further.
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }

            // A finger-up while the overlay is hidden shows it and is consumed, so the views below
            // never see that tap.
            if (!isControlsOverlayVisible() && ev.getAction() == MotionEvent.ACTION_UP) {
                toggleControls();

                return true;
            }

            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            final int keyCode = event.getKeyCode();
            final int action = event.getAction();

            // Key-up events pass straight through; only key-down events are acted on here.
            if (action == KeyEvent.ACTION_UP) {
                return super.dispatchKeyEvent(event);
            }

            // Media keys act on the glue, then lock and show the overlay, and are consumed.
            boolean primaryControlEvent = false;
            final PlaybackControlsGlue controls = PlaybackFragment.this.controller;
            if (controls != null) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    primaryControlEvent = true;
                    controls.getPlayerAdapter().play();
                    showControls();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    primaryControlEvent = true;
                    controls.getPlayerAdapter().pause();
                    showControls();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    primaryControlEvent = true;
                    if (controls.getPlayerAdapter().isPlaying())
                        controller.getPlayerAdapter().pause();
                    else controller.getPlayerAdapter().play();
                    showControls();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    primaryControlEvent = true;
                    controls.fastForward();
                    showControls();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    primaryControlEvent = true;
                    controls.rewind();
                    showControls();
                }
            }

            if (primaryControlEvent) {
                return true;
            }

            // While the controls are hidden, navigation keys are consumed here
            if (!isControlsOverlayVisible()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (host != null) {
                        host.hasNext();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    controlsLocked = true;
                    showControlsOverlay(false);
                    return true;
                } else if (UiHelper.isSelectKey(keyCode)) {
                    toggleControls();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_ESCAPE
                        || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    // While the overlay is hidden, back-type keys are consumed here, so they reach
                    // neither the child views nor the activity's default back handling.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                }
            }

            // Every other key, and every key while the overlay is visible, goes on to the
            // children, where the leanback rows and onKey handle it.
            return super.dispatchKeyEvent(event);
        }

        /**
         * Shows the overlay through showControls, so the lock is set first; it never hides the
         * overlay.
         */
        private void toggleControls() {
            if (host != null) {
                host.hasNext();
            }
            showControls();
        }
    }
}

/*
 * Hosts an ExoPlayer-based channel player for a TV-style UI: it builds a player for each lifecycle
 * start, turns a Channel's URI into a DASH, SmoothStreaming, HLS, progressive or RTMP media
 * source, and starts playback through playChannel. Remote keys, swipes and taps from ScreenLayout
 * are turned into control-overlay changes or calls to the hosting PlayerActionListener, including
 * a digit-by-digit channel number entry. PlayerState carries the stream URL, track parameters and
 * position across releases and can be marshalled to bytes. A nested player listener watches track
 * changes for unsupported or audio-only streams and reloads live streams that stall or end.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.play.iptvshqip.R;
import com.player.zaltv.MainApplication;
import com.player.zaltv.model.ListeningLoadErrorPolicy;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.presentation.startup.PlaybackPresenter;
import com.player.zaltv.presentation.view.custom.PlayerControlView;
import com.player.zaltv.presentation.view.custom.ScreenLayout;
import com.player.zaltv.ui.components.SwipeGestureListener;
import com.player.zaltv.util.HttpClientFactory;
import com.player.zaltv.util.UiHelper;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Objects;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Needs a host that implements PlayerActionListener (onAttach throws otherwise); the player is
 * created in onStart or onResume depending on the SDK level and released in onPause and onStop, so
 * every player-dependent field is null between those calls.
 */
@SuppressWarnings("unused")
public final class PlayerFragment extends Fragment
    implements ScreenLayout.KeyEventHandler, ScreenLayout.TouchEventHandler {
  // Argument keys.
  /**
   * Resize mode argument key
   */
  private static final String KEY_RESIZE_MODE = "RESIZE_MODE";
  /**
   * Buffer size argument key
   */
  private static final String KEY_BUFFER_SIZE = "BUFFER_SIZE";
  /**
   * PlayerView
   */
  private PlayerView playerView;
  /**
   * SimpleExoPlayer
   */
  public SimpleExoPlayer player;
  /**
   * Audio-only track indicator
   */
  View audioTrackView;

  /**
   * Title shown in the audio-only track indicator
   */
  TextView audioTrackTitle;
  /**
   * PlayerControlView
   */
  public PlayerControlView controlView;
  /**
   * Channel
   */
  public Channel channel;
  /**
   * PlayerState
   */
  public PlayerState playerState;
  /**
   * Set from UiHelper.usesDpadNavigation in onActivityCreated; it is false until then.
   */
  boolean isTvDevice = false;
  /**
   * Id of the channel that was selected for playback while no menu was visible
   */
  public int pendingChannelId = -1;
  /**
   * Playback state seen on the previous onPlayerStateChanged call, used to tell an end reached
   * while buffering from a normal end; -1 before the first callback.
   */
  private int lastPlayerState = -1;
  /**
   * Set while the track selection dialog is open so repeated settings clicks do not open a second
   * one; cleared by onDialogDismiss.
   */
  private boolean dialogShowing;
  /**
   * Channel that was current before the last playChannel call, compared by reference in
   * onTracksChanged so unsupported-track toasts appear only after a channel switch.
   */
  private Channel previousChannel = null;
  /**
   * Created per player in initializePlayer and nulled on release; playChannel and onSettingsClick
   * do nothing while it is null.
   */
  private DefaultTrackSelector trackSelector;
  private DatabaseViewModel viewModel;
  /**
   * Last track group array handled by onTracksChanged; reset to null on each initialization so the
   * first track report of a new player is always processed.
   */
  private TrackGroupArray lastTrackGroups;
  private PlaybackPresenter.ErrorMessages errorMessageProvider;
  private PlayerActionListener actionListener;
  /**
   * Defaults used when the arguments bundle has no resize mode or buffer size key.
   */
  private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
  /**
   * Passed to DefaultLoadControl as the buffer needed before playback starts, in milliseconds.
   */
  private int bufferSizeMs = 5000;
  private GestureDetector gestureDetector;
  private Unbinder unbinder;
  /**
   * Shared by every OkHttp data source this player builds, with the application cookie jar
   * attached.
   */
  private OkHttpClient okHttpClient;
  private ScreenLayout screenLayout;
  private DefaultExtractorsFactory extractorsFactory;
  /**
   * Its listener is pointed at onLoadError, and it is set on every adaptive and progressive media
   * source factory.
   */
  private ListeningLoadErrorPolicy loadErrorPolicy;
  /*
   * Shows the channel number typed with the digit keys of the remote control
   * */
  private TextView channelNumberView;
  /**
   * Reloads the current channel
   */
  private final Runnable hideChannelNumberTask =
      this::reloadChannel;
  /**
   * Id of the channel that last reached the ready state
   */
  public int playedChannelId = -1;

  /**
   * Restarts the current channel without auto-hiding the controls; runs as the delayed task posted
   * by the player listener for stalled or ended live streams.
   */
  private void reloadChannel(){
    playChannel(channel, false);
  }

  /**
   * Gives key focus back to the screen layout so remote control keys reach handleKey.
   */
  public final void focusPlayer() {
    if (screenLayout != null) {
      screenLayout.requestFocus();
    }
  }

  public final void hideControls() {
    if (controlView == null) {
      return;
    }

    controlView.hideControls();
  }

  /**
   * Swipe handling only exists after initializePlayer; before that, and after release, touches are
   * reported as not consumed.
   */
  @Override
  public final boolean handleTouch(MotionEvent event) {
    if (gestureDetector == null) {
      return false;
    }

    return gestureDetector.onTouchEvent(event);
  }

  /**
   * Receives key events dispatched by ScreenLayout; returning true consumes the key, false lets
   * normal view handling continue.
   */
  @Override
  public final boolean handleKey(KeyEvent event) {
    final int keyCode = event.getKeyCode();
    // Only non-up events are handled, so a press is acted on once and its release passes through.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      return false;
    }
    // While the control menu is open, every key except up on its top row goes to the menu's own
    // focus handling; up on the top row closes the controls instead.
    if (controlView != null && controlView.isMenuOpen()) {
      if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlView.isOnTopRow()) {
        controlView.hideControls();
        return true;
      }
      return false;
    }
    // With no menu open, up opens the controls with focus on the first button, and left and right
    // ask the host for the previous or next channel.
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        if (controlView != null) {
          controlView.showControls();
          controlView.focusFirstButton();
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (actionListener != null) {
          actionListener.onPreviousChannel();
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (actionListener != null) {
          actionListener.onNextChannel();
        }
        return true;
      default:
        // Any other key that maps to a digit is appended to a channel number shown in
        // channelNumberView, which is committed 2500 ms after the first digit of an entry.
        final char keyChar = event.getNumber();
        if (channelNumberView != null && actionListener != null && Character.isDigit(keyChar)) {
          // The first digit of an entry resets the text to 0000, shows the view and schedules the
          // commit; later digits only extend the number.
          if (!channelNumberView.isShown()) {
            channelNumberView.setText("0000");
            channelNumberView.setVisibility(View.VISIBLE);
            channelNumberView.postDelayed(this::commitChannelNumber, 2500);
          }
          final CharSequence number = channelNumberView.getText();
          int numberInt = Integer.parseInt(number.toString());
          // Digits are appended while the shown text has fewer than five characters and the value
          // is positive, otherwise the digit starts a new number: pressing 1, 2, 3 gives 0001,
          // 0012, 0123, while after 12345 (five characters) pressing 6 gives 0006; a leading 0
          // keeps the value at 0 so the next digit replaces it.
          if (numberInt > 0 && number.length() < 5) {
            numberInt = Integer.parseInt(Integer.toString(numberInt) + Character.toString(keyChar));
          } else {
            numberInt = Integer.parseInt(Character.toString(keyChar));
          }
          // Zero-pads to at least four digits; a five-digit value is shown as is.
          channelNumberView.setText(String.format(Locale.US, "%04d", numberInt));
          return true;
        }
    }
    return false;
  }

  /**
   * Hands a positive entered number to the host as a zero-based index, so 0012 selects index 11;
   * an entry of 0000 is dropped, and the view is hidden either way.
   */
  private void commitChannelNumber() {
    int number = Integer.parseInt(channelNumberView.getText().toString());
    if (number > 0 && channelNumberView.getText().length() <= 5) {
      actionListener.onChannelNumberSubmitted(number - 1);
    }
    channelNumberView.setVisibility(View.GONE);
  }

  public static PlayerFragment newInstance() {
    return new PlayerFragment();
  }

  /**
   * Fresh default state is created on every onCreate; saved state reaches the host only through
   * onSaveState.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      readArguments(bundle);
    }
    playerState = new PlayerState();
  }

  /**
   * Reads the resize mode and the buffer size from the arguments
   * @param bundle fragment arguments
   */
  public final void readArguments(Bundle bundle) {
    // Each key that is absent leaves the current value in place, so a bundle may set only one of
    // the two.
    resizeMode = bundle.getInt(KEY_RESIZE_MODE, resizeMode);
    bufferSizeMs = bundle.getInt(KEY_BUFFER_SIZE, bufferSizeMs);
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_player, container, false);
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  /**
   * The view model is obtained here, before onStart, so initializePlayer can hand it to the
   * control view.
   */
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (actionListener != null) {
      actionListener.onActivityReady();
    }
    viewModel = ViewModelProviders.of(this).get(DatabaseViewModel.class);
    this.isTvDevice = UiHelper.usesDpadNavigation(getContext());
    focusPlayer();
  }

  /**
   * Builds the player and wires all views for one start-to-stop cycle; it needs an attached
   * activity and an inflated root view, and leaves every field that releasePlayer nulls set again.
   */
  private void initializePlayer() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    if (actionListener != null) {
      actionListener.onPlayerInitializing();
    }

    View rootView = getView();
    // Fails fast when called before the view exists, since every view lookup below depends on it.
    Objects.requireNonNull(rootView,
        "onCreateView must be called before calling initializePlayer. Root view is null");
    playerView = rootView.findViewById(R.id.player_view);
    audioTrackTitle = rootView.findViewById(R.id.audio_track_title);
    audioTrackView = rootView.findViewById(R.id.audio_track);
    channelNumberView = rootView.findViewById(R.id.top_channel_number_view);
    controlView = rootView.findViewById(R.id.control_view);
    controlView.setViewModel(viewModel);

    screenLayout = rootView.findViewById(R.id.container);
    screenLayout.setDispatchKeyEventHandler(this);
    screenLayout.setDispatchTouchEventHandler(this);

    playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
    errorMessageProvider = new PlaybackPresenter.ErrorMessages(activity);
    playerView.setErrorMessageProvider(errorMessageProvider);
    loadErrorPolicy = new ListeningLoadErrorPolicy();
    // Routes load errors reported by any media source of this player to onLoadError.
    loadErrorPolicy.listener = this::onLoadError;

    AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
        new AdaptiveTrackSelection.Factory();
    trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    lastTrackGroups = null;

    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
    // Allows extension renderers, which are used after the built-in ones when those cannot decode
    // a format.
    renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    // Allocates 65536-byte chunks and buffers at least 15 s and at most 50 s ahead, starting
    // playback after bufferSizeMs and after 5 s following a rebuffer; with the byte target unset
    // and time prioritized, the durations alone govern buffering.
    DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
        .setAllocator(new DefaultAllocator(true, 0x10000))
        .setBufferDurationsMs(15000, 50000, bufferSizeMs, 5000)
        .setPrioritizeTimeOverSizeThresholds(true)
        .setTargetBufferBytes(C.LENGTH_UNSET).createDefaultLoadControl();
    // Lets the TS extractor treat non-IDR keyframes as sync points, so transport streams can start
    // on them.
    extractorsFactory = new DefaultExtractorsFactory()
        .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
    // Throws instead of continuing without the application cookie jar, so every request from this
    // player carries the shared cookies.
    OkHttpClient.Builder builder = HttpClientFactory.createClientWithoutTimeouts();
    CookieJar cookieJar = MainApplication.getCookieJar();
    if (cookieJar == null) {
      throw new NullPointerException("cookieJar == null");
    }
    builder.cookieJar(cookieJar);
    okHttpClient = builder.build();

    player = new SimpleExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector)
        .setLoadControl(loadControl).build();
    player.addListener(new PlayerEventListener());
    player.setPlayWhenReady(true);


    Objects.requireNonNull(playerView, "The player view cannot be null");
    playerView.setResizeMode(resizeMode);
    playerView.setPlayer(player);
    // The built-in PlayerView controller is switched off; the custom control view bound to the
    // same player below supplies the controls.
    playerView.setUseController(false);
    playerView.setClickable(false);

    controlView.setPlayer(player);
    controlView.hideControls();
    screenLayout.setOnClickListener(this::onScreenClick);
    screenLayout.requestFocus();
    if (controlView != null) {
      controlView.setFavoriteToggleListener(this::onFavoriteClick);
      controlView.setSettingsClickListener(this::onSettingsClick);
    }
    // While the host reports a visible menu, any swipe only closes the controls; otherwise up
    // shows and down hides them, and other directions are not consumed.
    gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener() {
      @Override
      public final boolean onSwipe(Direction direction) {
        if (actionListener != null && actionListener.isMenuVisible()) {
          hideControls();
          return true;
        }
        if (direction == SwipeGestureListener.Direction.UP) {
          if (controlView != null) {
            controlView.showControls();
          }
          return true;
        }
        if (direction == SwipeGestureListener.Direction.DOWN) {
          if (controlView != null) {
            controlView.hideControls();
          }
          return true;
        }
        return false;
      }

      @Override
      public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                                   float velocityY) {
        return super.onFling(event1, event2, velocityX, velocityY);
      }
    });
  }

  /**
   * Filters load errors so only lasting failures reach the screen: a SocketTimeoutException is
   * shown at once, any other error only after more than ten attempts, and end-of-stream errors are
   * never shown.
   */
  @SuppressWarnings({"UnusedParameters", "RedundantSuppression"})
  private void onLoadError(int contentType, long startTime, IOException exception,
                           int attempt) {
    if (getActivity() == null) {
      return;
    }
    if (!(exception instanceof SocketTimeoutException) && attempt <= 10) {
      return;
    }
    // An EOFException counts as end of stream whether thrown directly or nested two causes deep
    // inside an HttpDataSourceException wrapping an IOException.
    if ((exception instanceof EOFException || (
        exception instanceof HttpDataSource.HttpDataSourceException &&
            exception.getCause() instanceof IOException &&
            exception.getCause().getCause() instanceof EOFException))) {
      return;
    }
    // The policy may report from a loading thread, so the message is set on the UI thread.
    getActivity().runOnUiThread(() -> showLoadError(exception));
  }

  /**
   * {@link #errorMessageProvider} must be initialized
   */
  private void showLoadError(IOException error) {
    if (errorMessageProvider != null && playerView != null) {
      // Errors that ErrorMessages cannot describe leave the current message unchanged.
      String message = PlaybackPresenter.ErrorMessages.describe(error);
      if (message == null) {
        return;
      }
      playerView.setCustomErrorMessage(message);
    }
  }

  /**
   * Hides the shown controls and notifies the listener that the screen was tapped.
   */
  private void onScreenClick(View playerView) {
    // Without a host listener the tap is ignored entirely, including closing the controls.
    if (actionListener != null) {
      if (controlView != null) {
        if (controlView.isShowing()) {
          controlView.hideControls();
        }
      }

      actionListener.onScreenTapped();
    }
  }

  /**
   * Toggles the favorite mark on the control view first, then lets the host update the channel via
   * onChannelLongClick with group -1.
   */
  private void onFavoriteClick(View playerView) {
    if (controlView == null) {
      return;
    }

    if (actionListener != null) {
      controlView.setFavorite(!controlView.isFavorite);
      actionListener.onChannelLongClick(channel, -1);
    }
  }

  /**
   * Opens the track selection dialog only when the current tracks offer a choice and no dialog
   * from this fragment is already showing.
   */
  private void onSettingsClick(View view) {
    if (trackSelector == null) {
      return;
    }
    if (!dialogShowing) {
      // Show track chooser dialog.
      if (TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
        dialogShowing = true;
        TrackSelectionDialog dialog =
            TrackSelectionDialog.newInstance(
                this.trackSelector, this::onDialogDismiss);

        FragmentActivity activity = getActivity();
        if (activity == null) {
          return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
      }
    }
  }

  @SuppressWarnings("UnusedParameters")
  private void onDialogDismiss(DialogInterface dialogInterface) {
    dialogShowing = false;
  }

  /**
   * Prepare the UI and then start the playback
   *
   * @param channel Channel to play
   * @param autoHide whether to hide the controls when no menu is visible
   */
  public final void playChannel(Channel channel, boolean autoHide) {
    // Change previous channel before set new channel
    previousChannel = this.channel;
    // Set new channel
    this.channel = channel;
    // The requested channel is stored before these checks, so when the player is not ready yet,
    // onResume later plays it via playChannel(channel, true).
    if (channel == null) {
      return;
    }
    if (playerView == null || trackSelector == null || controlView == null) {
      return;
    }

    // State is reset only when the stream URL changes, so replaying the same URL keeps its track
    // parameters and saved position.
    if (playerState == null || !Objects.equals(channel.uri, playerState.streamUrl)) {
      playerState = new PlayerState();
      playerState.streamUrl = channel.uri;
    }
    // Clear any previous errors message
    playerView.setCustomErrorMessage(null);

    // Setup the player controls
    controlView.setChannel(this.channel);

    // Set updated trackSelector parameter
    trackSelector.setParameters(playerState.trackParameters);
    // Show the player and set up it
    preparePlayback(channel);

    // With auto-hide and no visible menu, the channel is remembered as pending and the controls
    // are hidden immediately.
    if (autoHide && actionListener != null) {
      if (!actionListener.isMenuVisible()) {
        pendingChannelId = this.channel.id;
        // Hide control view if it was visible.
        controlView.setControlsVisible(false);
      }
    }
  }

  /**
   * RTMP URIs get an RTMP data source; other URIs use OkHttp with the channel's own user agent,
   * falling back to the user agent of the channel's playlist when that is empty.
   */
  private MediaSource buildMediaSource(Channel channel) {
    Uri uri = Uri.parse(channel.uri);
    if (channel.uri.startsWith("rtmp://")) {
      return createMediaSource(uri, new RtmpDataSourceFactory());
    } else if (TextUtils.isEmpty(channel.userAgent)) {
      return createMediaSource(uri, new OkHttpDataSourceFactory(okHttpClient,
              MainApplication.getUserAgentAt(channel.playlistId)));
    }
    return createMediaSource(uri, new OkHttpDataSourceFactory(okHttpClient,
        channel.userAgent));
  }

  /**
   * Prepares the player for one channel, resuming from the saved window and position when state
   * for the same URL has a window index, otherwise starting from the default position.
   */
  private void preparePlayback(Channel channel) {
    Objects.requireNonNull(getContext(), "getContext() cannot be null prepare media failed");

    if (channel == null) {
      return;
    }

    MediaSource mediaSource = buildMediaSource(channel);
    // A URI whose content type has no matching factory yields no source; the player is stopped and
    // reset instead.
    if (mediaSource == null) {
      player.stop(true);
      return;
    }
    boolean haveStartPosition = false;
    if (Objects.equals(channel.uri, playerState.streamUrl)) {
      haveStartPosition = playerState.windowIndex != C.INDEX_UNSET;
      if (haveStartPosition) {
        player.seekTo(playerState.windowIndex, playerState.position);
      }
    }
    // Position is reset only when no saved start position was applied; player state is kept in
    // both cases.
    player.prepare(mediaSource, !haveStartPosition, false);
    player.setPlayWhenReady(true);
  }

  /**
   * On API levels above 23 the player lives from onStart to onStop, so it stays valid while the
   * fragment is visible but paused.
   */
  @Override
  public final void onStart() {
    super.onStart();
    if (Util.SDK_INT > 23) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // On API 23 and below the player lives from onResume to onPause; a player released by onPause
    // on newer levels is also rebuilt here.
    if ((Util.SDK_INT <= 23 || player == null)) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
    // play currently selected channel
    playChannel(channel, true);
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (Util.SDK_INT <= 23) {
      if (playerView != null) {
        playerView.onPause();
      }
    }
    // Release runs on every API level, so on newer levels the player is also freed on pause and
    // rebuilt by onResume.
    releasePlayer();
  }

  /**
   * On newer levels this usually follows an onPause that already released the player, and
   * releasePlayer then does nothing.
   */
  @Override
  public final void onStop() {
    super.onStop();
    if (Util.SDK_INT > 23) {
      if (playerView != null) {
        playerView.onPause();
      }
    }
    releasePlayer();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  /**
   * Release the player and clean up
   */
  private void releasePlayer() {
    // Does nothing when no player exists, so the paired onPause and onStop calls release only
    // once.
    try {
      if (player != null) {
        if (playerState != null) {
          saveState();
        }
        player.release();
        player = null;
        // Clears the pending and last-played channel ids so none refers to the released player.
        pendingChannelId = -1;
        playedChannelId = -1;

        if (playerView != null) {
          // Cancels a pending channel reload before dropping the view that holds it.
          playerView.removeCallbacks(hideChannelNumberTask);
        }
        playerView = null;
        screenLayout = null;
        trackSelector = null;
        gestureDetector = null;
        errorMessageProvider = null;
        loadErrorPolicy = null;
        extractorsFactory = null;
      }
    } catch (Throwable t) {
      // Empty catch to prevent crash
    }
  }

  /**
   * Copies the track parameters, play-when-ready flag, window index and position into playerState
   * and hands it to the host; it runs on every track change and on release.
   */
  private void saveState() {
    if (playerState == null) {
      return;
    }

    if (trackSelector != null) {
      playerState.trackParameters = trackSelector.getParameters();
    }
    if (player != null) {
      playerState.playWhenReady = player.getPlayWhenReady();
      playerState.windowIndex = player.getCurrentWindowIndex();
      // Clamps negative positions, such as an unset time, to 0, so a restored seek never targets a
      // negative position.
      playerState.position = Math.max(0, player.getContentPosition());
    }
    if (actionListener != null) {
      actionListener.onSaveState(this.playerState);
    }
  }

  /**
   * Picks the source type from the URI alone, for example a path ending in .m3u8 gives HLS; URIs
   * with no recognised adaptive type fall to a progressive source using the TS-aware extractors.
   */
  private MediaSource createMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
    switch (Util.inferContentType(uri, null)) {
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(loadErrorPolicy)
            .createMediaSource(uri);
      case C.TYPE_SS:
        return new SsMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(loadErrorPolicy)
            .createMediaSource(uri);
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(loadErrorPolicy)
            .createMediaSource(uri);
      case C.TYPE_OTHER:
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .setLoadErrorHandlingPolicy(loadErrorPolicy)
            .createMediaSource(uri);
      // Unknown content types return null, which preparePlayback handles by stopping the player.
      default:
        return null;
    }
  }

  /**
   * The hosting context must be the action listener; any other context fails at attach time.
   */
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof PlayerActionListener) {
      this.actionListener = (PlayerActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnActionListener");
    }
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    actionListener = null;
  }

  /**
   * Safe to call before the views are bound; it then does nothing.
   */
  public final void hideAudioTrack() {
    if (audioTrackView == null) {
      return;
    }
    audioTrackView.setVisibility(View.GONE);
  }

  /**
   * Receives the player's actions and events; the hosting context must implement it.
   */
  public interface PlayerActionListener {

    /**
     * Called with the current channel when its favorite button is clicked
     *
     * @param channel The current channel.
     */
    boolean onChannelLongClick(Channel channel, int channelGroup);

    /**
     * Called when the next channel is requested
     */
    void onNextChannel();

    /**
     * Called when the previous channel is requested
     */
    void onPreviousChannel();

    /**
     * Called when the video on the screen has been tapped
     */
    void onScreenTapped();

    /**
     * Called when the player is ready to play
     */
    void onPlaybackReady();

    /**
     * Called when the activity is ready
     */
    void onActivityReady();

    /**
     * Called before the player is initialized
     */
    void onPlayerInitializing();

    /**
     * Store preferences when player is released
     *
     * @param state State to be saved
     */
    void onSaveState(PlayerState state);

    /**
     * @return whether a menu is visible
     */
    boolean isMenuVisible();

    /**
     * Change to the specific channel when user submits a channel number
     *
     * @param number zero-based channel number
     */
    void onChannelNumberSubmitted(int number);

  }

  /**
   * Wraps important information about player state enabling it to be saved and restored later
   */
  public static final class PlayerState implements Parcelable {
    /**
     * Compared against the channel URI to decide whether the saved position and track parameters
     * apply to the stream being played.
     */
    public String streamUrl = "";
    private DefaultTrackSelector.Parameters trackParameters;
    private boolean playWhenReady;
    private int windowIndex;
    private long position;

    public static final Parcelable.Creator<PlayerState> CREATOR =
        new Parcelable.Creator<PlayerState>() {

          @Override
          public PlayerState createFromParcel(Parcel in) {
            return new PlayerState(in);
          }

          @Override
          public PlayerState[] newArray(int size) {
            return new PlayerState[size];
          }
        };

    /**
     * Defaults mean default track parameters, autoplay, and no saved window or position, so the
     * first preparation starts from the default position.
     */
    PlayerState() {
      trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
      playWhenReady = true;
      windowIndex = C.INDEX_UNSET;
      position = C.TIME_UNSET;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order breaks
     * every stored byte array.
     */
    PlayerState(Parcel in) {
      streamUrl = in.readString();
      playWhenReady = in.readByte() == 1;
      windowIndex = in.readInt();
      position = in.readLong();
      trackParameters = in.readParcelable(DefaultTrackSelector.Parameters.class.getClassLoader());
    }

    /**
     * Get player state instance from Bytes. Returns null if could not be decoded, empty or invalid.
     *
     * @param bytes Bytes array that holds player state
     * @return A new {@link PlayerState} instance or `null` if decode failed
     */
    public static PlayerState fromBytes(byte[] bytes) {
      // Returns null for null input or any decoding failure, so callers can fall back to a fresh
      // state.
      if (bytes == null) {
        return null;
      }
      try {
        Creator<PlayerState> creator = PlayerState.CREATOR;
        // Get a Parcel object instance
        Parcel parcel = Parcel.obtain();
        // Write bytes data into parcel
        parcel.unmarshall(bytes, 0, bytes.length);
        // Unmarshalling leaves the read position at the end, so it is rewound before reading the
        // fields back.
        parcel.setDataPosition(0);
        // Convert data in parcel to our object
        PlayerState playerState = creator.createFromParcel(parcel);
        parcel.recycle();
        return playerState;
      } catch (Throwable e) {
        return null;
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Field order here must match the Parcel constructor: URL, play flag as a byte, window
      // index, position, track parameters.
      dest.writeString(streamUrl);
      dest.writeByte((byte) (playWhenReady ? 1 : 0));
      dest.writeInt(windowIndex);
      dest.writeLong(position);
      dest.writeParcelable(trackParameters, flags);
    }

    /**
     * @return A Bytes array that holds the current state of the player
     */
    public final byte[] toBytes() {
      // Marshals the state with flags 0; returns null if writing or marshalling fails.
      try {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
      } catch (Throwable ignored) {
      }
      return null;
    }
  }

  /**
   * Player events listener and handler.
   */
  final class PlayerEventListener implements Player.EventListener {
    /**
     * Saves state first so the host gets the current track parameters and position, then handles
     * each new track group array once, by reference.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selections) {
      saveState();
      if (trackGroups != lastTrackGroups) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
            trackSelector.getCurrentMappedTrackInfo();
        // Unsupported-track toasts are limited to the first track report after a channel switch,
        // so reloading the same channel does not repeat them.
        if (mappedTrackInfo != null && previousChannel != channel) {
          boolean isUnsupportedVideo =
              mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) ==
                  MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
          boolean isUnsupportedAudio =
              mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) ==
                  MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;

          if (isUnsupportedAudio && isUnsupportedVideo) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_audio_video), Toast.LENGTH_LONG).show();
          } else if (isUnsupportedVideo) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_video), Toast.LENGTH_LONG).show();
          } else if (isUnsupportedAudio) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_audio), Toast.LENGTH_LONG).show();
          }
        }
        lastTrackGroups = trackGroups;
        // A stream with one track group counts as audio-only when every format with a known MIME
        // type is audio; formats with no MIME type do not count against it.
        if (trackGroups.length == 1) {
          boolean isAudioOnly = true;

          for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup tracks = trackGroups.get(i);
            for (int y = 0; y < tracks.length; y++) {
              Format format = tracks.getFormat(y);
              if (format != null && format.sampleMimeType != null &&
                  !format.sampleMimeType.startsWith("audio/")) {
                isAudioOnly = false;
                break;
              }
            }
          }

          if (isAudioOnly) {
            // Shows the channel name over the audio-only indicator, or an empty title when no
            // channel is set.
            String title = PlayerFragment.this.channel == null ?
                "" : PlayerFragment.this.channel.displayName;
            if (audioTrackView != null && audioTrackTitle != null) {
              audioTrackTitle.setText(title);
              audioTrackView.setVisibility(View.VISIBLE);
            }
          } else {
            hideAudioTrack();
          }
        } else {
          hideAudioTrack();
        }
      }
    }

    /**
     * Drives the reload logic for live streams and the post-ready UI updates from ExoPlayer
     * playback state changes.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      if (playerView == null) {
        return;
      }

      // Each state change cancels a pending reload, so a scheduled reload fires only if the player
      // stays in the state that posted it.
      playerView.removeCallbacks(hideChannelNumberTask);
      switch (playbackState) {
        case Player.STATE_BUFFERING:
          // Live or unbounded streams still buffering after 30 s are reloaded; on-demand content
          // with a known duration is left to buffer.
          if (player != null &&
              (player.isCurrentWindowDynamic() ||
                  player.getDuration() == C.TIME_UNSET)) {
            // Reload a live stream that keeps buffering for too long
            playerView.postDelayed(hideChannelNumberTask, 30000);
          }
          break;
        // Marks the channel as played and clears any load error message before notifying the host.
        case Player.STATE_READY: {
          // Store last successfully played channel id
          if (channel != null) {
            playedChannelId = channel.id;
          }

          playerView.setCustomErrorMessage(null);
          if (actionListener != null) {
            PlayerActionListener listener = actionListener;
            player.getVideoFormat();
            listener.onPlaybackReady();
            // Starts the controls' auto-hide only when they are showing and no host menu is open.
            if (!actionListener.isMenuVisible()) {
              if (controlView != null && controlView.isShowing()) {
                controlView.startAutoHide();
              }
            }
          }
          break;
        }
        // An end right after buffering is treated as a stalled live stream and reloaded after 5 s;
        // any other end reloads the channel at once.
        case Player.STATE_ENDED:
          if (lastPlayerState == Player.STATE_BUFFERING) {
            playerView.postDelayed(hideChannelNumberTask, 5000);
          } else {
            playChannel(channel, false);
          }
          break;
        default:
          break;
      }
      // Recorded after handling so the ended case can see the state that came before it.
      lastPlayerState = playbackState;
    }

    /* Unused callbacks */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest,
        int reason) {
      /* do nothing */
    }

  }
}

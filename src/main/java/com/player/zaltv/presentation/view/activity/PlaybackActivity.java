/*
 * Runs the full-screen playback screen. On a fresh start it creates the player, playlist, menu and
 * volume fragments in one transaction. It then routes playlist, menu, key and player callbacks
 * between them, and shows the background service's load broadcasts as playlist notifications or
 * toasts. Playback resumes from two inputs that can arrive in either order: the player state
 * decoded in onActivityReady and the channel restored in onPlaylistReady. pendingRestore and
 * currentChannel let whichever arrives second start playback. The last channel, its group and an
 * encoded player state are kept in default shared preferences, and several failure or settings
 * paths send the user back to StartupActivity.
 */
package com.player.zaltv.presentation.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.play.iptvshqip.R;
import com.player.zaltv.MainApplication;
import com.player.zaltv.PlayerSettings;
import com.player.zaltv.SettingsActivity;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.sync.GuideLoader;
import com.player.zaltv.model.services.MainService;
import com.player.zaltv.presentation.view.custom.PlayerControlView;
import com.player.zaltv.presentation.view.fragments.HudFragment;
import com.player.zaltv.presentation.view.fragments.PlayerFragment;
import com.player.zaltv.presentation.view.fragments.PlaylistFragment;
import com.player.zaltv.presentation.view.fragments.VolumeControlFragment;
import com.player.zaltv.util.UiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Objects;

/**
 * The main playback screen. Hosts the player, the playlist, the menu overlay and the volume overlay.
 */
public class PlaybackActivity extends AppCompatActivity implements PlaylistFragment.PlaylistCallbacks,
        HudFragment.MenuItemListener,
        PlayerFragment.PlayerActionListener {

    /**
     * Root content view, bound by ButterKnife in onCreate and kept awake so the screen does not
     * sleep during playback.
     */
    @BindView(android.R.id.content) View content;

    /**
     * Dismissed and cleared in onPause, so a dialog never outlives the paused screen.
     */
    private ProgressDialog loadingDialog;
    private Unbinder unbinder;

    /**
     * The four fragments share one container and are shown or hidden through fragment
     * transactions. Most callers null-check these fields because they stay null on a recreated
     * screen whose fragment manager already holds fragments.
     */
    private PlayerFragment playerFragment;
    private PlaylistFragment playlistFragment;
    private HudFragment overlayFragment;
    private VolumeControlFragment volumeFragment;

    /**
     * Visibility flags kept in step with the show and hide transactions below; the back key and
     * screen taps read them to decide what to close or open.
     */
    private boolean playlistShown = false;
    private boolean overlayShown = false;
    private boolean volumeShown = false;

    /**
     * Channel to restore or last chosen, set from playlist callbacks; onSaveState stamps its uri
     * into each saved state.
     */
    private Channel currentChannel;

    /**
     * Posted 3000 ms after each volume key press; any earlier posting is removed first, so the
     * overlay hides 3 s after the last press.
     */
    private final Runnable hideVolumeRunnable = this::hideVolumeOverlay;

    /**
     * Activation details read from the launch intent in onCreate and shown once by the onStart
     * dialog.
     */
    private String boardingCode = "";
    private String boardingMessage = "";
    private String boardingExpireDate = "";

    /**
     * Posted 5000 ms after the latest user interaction to reset GuideLoader.cancelled to false.
     */
    private final Runnable clearInteractionRunnable = this::clearInteractionFlag;

    private Handler handler = new Handler();

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Last player state, either saved by onSaveState or decoded from preferences; applyPlayback
     * hands it to the player before playing.
     */
    private PlayerFragment.PlayerState playbackState;
    private int playlistPosition = 0;
    /**
     * Set once a decoded state exists or after the activation dialog; it tells onPlaylistReady and
     * onChannelLoaded to start playback once a channel is known.
     */
    private boolean pendingRestore = false;

    /**
     * pendingServiceStart and response come from a "response" intent extra. They defer starting
     * MainService until the playlist fragment reports it is ready.
     */
    private boolean pendingServiceStart = false;
    private AccountInfo response;
    private boolean needsOnBoarding = false;
    /**
     * Posted from onCreate when the startup timeout is enabled, and removed in onDestroy.
     */
    private Runnable startupRunnable = this::launchStartupIfResumed;

    private void clearInteractionFlag() {
        // Undoes the true value set by onUserInteraction and onCreate, once interaction has been
        // quiet for 5 s.
        GuideLoader.cancelled.set(false);
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
     * screen is in the foreground. It handles the LoadList, LoadGuide and LoadGuideProgress
     * actions.
     */
    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @SuppressLint("ApplySharedPref")
        @Override
        public final void onReceive(Context context, Intent intent) {
            // While the service is busy, every action first refreshes the progress text; the
            // progress action adds the program count, e.g. 1200 gives "<loading text> (1200)".
            if (MainService.isWorking()) {
                if (Objects.equals(intent.getAction(), "com.model.services.MainService.LoadGuideProgress")) {
                    String message = getString(R.string.loading_tv_guide);
                    int programCount = intent.getIntExtra("count", 0);

                    showMessage(String.format(Locale.US, "%s (%d)", message, programCount));
                } else {
                    showMessage(MainService.getState() == MainService.LoadState.READING_EPG ?
                            getString(R.string.loading_tv_guide) :
                            getString(R.string.updating_playlist));
                }
            } else if (playlistFragment != null) {
                playlistFragment.hideNotification();
            }
            // A finished guide load ends handling here, after hiding the notification and
            // reporting any errors.
            if (Objects.equals(intent.getAction(), "com.model.services.MainService.LoadGuide")) {
                if (!intent.getBooleanExtra("success", false))
                    Toast.makeText(PlaybackActivity.this, getString(R.string.loading_tv_guide_failed), Toast.LENGTH_LONG).show();
                if (playlistFragment != null) playlistFragment.hideNotification();

                int failed = intent.getIntExtra("failed", 0);
                int completed = intent.getIntExtra("completed", 0);

                // When failed equals completed, including both zero, the full error toast shows.
                // Otherwise a non-zero failure count gives the partial message, e.g. 1 failed of 4
                // completed.
                if (failed == completed) {
                    Toast.makeText(PlaybackActivity.this, getString(R.string.epg_error), Toast.LENGTH_LONG).show();
                } else if (failed != 0)
                    Toast.makeText(PlaybackActivity.this, String.format(getString(R.string.partial_epg_error), failed, completed), Toast.LENGTH_LONG).show();

                return;
            }
            // A load reporting failure or zero parsed channels sets load_lock and returns to
            // StartupActivity.
            if (Objects.equals(intent.getAction(), "com.model.services.MainService.LoadList")) {
                if (!intent.getBooleanExtra("success", false) || intent.getIntExtra("parsed", 0) == 0) {
                    // commit writes the flag to storage before returning, so it is stored before
                    // this activity finishes and the startup screen opens.
                    PreferenceManager.getDefaultSharedPreferences(PlaybackActivity.this)
                            .edit()
                            .putBoolean("load_lock", true)
                            .commit();
                    startActivity(new Intent(PlaybackActivity.this, StartupActivity.class));
                    finish();
                } else {
                    int failed = intent.getIntExtra("failed", 0);
                    int completed = intent.getIntExtra("completed", 0);
                    // Sources that loaded, e.g. 5 completed with 2 failed gives 3, reported as "3
                    // of 5" in the partial toast.
                    int playlist = completed - failed;
                    if (failed != 0)
                        Toast.makeText(PlaybackActivity.this, String.format(getString(R.string.partial_playlist_error), playlist, completed), Toast.LENGTH_LONG).show();

                    // With the guide enabled, a guide load is expected next, so its message
                    // replaces the playlist one; otherwise the notification is cleared.
                    MainApplication app = MainApplication.getInstance();
                    if (app != null && app.isGuideEnabled())
                        showMessage(getString(R.string.loading_tv_guide));
                    else if (playlistFragment != null) playlistFragment.hideNotification();
                }
            }
        }
    };

    /**
     * Handle channel selection from the Playlist.
     *
     * @param item Channel selected.
     * @param playlistPosition position of the channel in the playlist.
     * @param group the group the channel was selected from.
     * @param groupPosition position of that group.
     */
    @Override
    public final void onChannelPlay(Channel item, int playlistPosition, String group, int groupPosition) {
        // The channel and position are recorded before the playerFragment check, so they are kept
        // even when there is no player to start.
        if (item == null) {
            return;
        }

        currentChannel = item;
        this.playlistPosition = playlistPosition;

        if (playerFragment == null) {
            return;
        }

        // Choosing the channel already in the player only closes the playlist and syncs the
        // play-state control. It does not restart the stream.
        if (item.equals(playerFragment.channel)) {
            hidePlaylistOverlay();
            if (playerFragment.channel != null && playerFragment.controlView != null && playerFragment.player != null) {
                // The control is updated only when a different channel was pending; it shows
                // playing when playedChannelId matches the current channel. pendingChannelId is
                // then set to it.
                if (playerFragment.pendingChannelId != playerFragment.channel.id)
                    playerFragment.controlView.updatePlayState(playerFragment.playedChannelId == playerFragment.channel.id);
                playerFragment.pendingChannelId = playerFragment.channel.id;
            }

            return;
        }

        // While the playlist is open, the chosen name is shown for 3 s; the earlier hide callback
        // is removed so the timer starts again on each pick.
        if (playlistShown && playlistFragment != null && item != null && playlistFragment.channelPlaying != null) {
            playlistFragment.handler.removeCallbacks(playlistFragment.hideChannelPlayingRunnable);
            playlistFragment.channelPlaying.setText(item.displayName);
            playlistFragment.channelPlaying.setVisibility(View.VISIBLE);
            playlistFragment.handler.postDelayed(playlistFragment.hideChannelPlayingRunnable, 3000);
        }

        // Save for later, reinitialization
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putInt("playlist_position", playlistPosition)
                .putString("group", group)
                .putInt("group_position", groupPosition)
                .apply();

        // The saved position and group are what onPlaylistReady and onCreate read back after the
        // next launch.
        playerFragment.playChannel(item, true);
    }

    /**
     * Persist player state between app exits
     *
     * @param state PlayerState of channel
     */
    @Override
    public final void onSaveState(PlayerFragment.PlayerState state) {
        // Ignored until a channel is chosen. The state is stamped here with the current channel's
        // stream address, on the thread that changes currentChannel.
        if (currentChannel == null || state == null) return;
        // Stamping the uri before encoding puts the current stream address into the stored bytes.
        // Encoding runs on a computation thread and the write happens back on the main thread.
        playbackState = state;
        state.streamUrl = currentChannel.uri;
        disposables.add(
                Observable
                        .fromCallable(() -> encodeState(state))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::savePlaybackState)
        );
    }

    /**
     * An empty string is stored when toBytes() yields null.
     */
    private String encodeState(PlayerFragment.PlayerState state) {
        // An empty string is returned rather than null because an Observable.fromCallable that
        // returns null signals an error instead of a value, and no error handler is attached here.
        if (state.toBytes() == null) {
            return "";
        }
        return Base64.encodeToString(state.toBytes(), Base64.NO_WRAP);
    }

    private void savePlaybackState(String value) {
        // apply writes asynchronously; onActivityReady reads this key back on the next start.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString("playback_state", value)
                .apply();
    }

    /**
     * Clears the temporary "channel playing" label once the player reports it is ready.
     */
    @Override
    public final void onPlaybackReady() {
        if (playlistFragment == null) {
            return;
        }

        playlistFragment.clearChannelPlaying();
    }


    /**
     * Triggered when the user long presses a channel in the playlist.
     *
     * @param item channel that was long pressed.
     */
    @Override
    public final boolean onChannelLongClick(Channel item, int selection) {
        // Toggles a channel's favorite flag, updates the list selection, and writes the change on
        // an io thread. It returns false without changes while the service is running or no
        // playlist exists.
        if (item == null) {
            return false;
        }
        if (MainService.isRunning()) {
            showMessage("Please wait");
            Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (playlistFragment == null) {
            return false;
        }
        AppDatabase db = AppDatabase.getInstance(getApplicationContext());

        // The new favorite value; the channel object is flipped at once and flipped back by
        // onFavoriteError if the database write fails.
        final boolean isFavorite = !item.favorite;

        item.favorite = isFavorite;
        // A channel removed while the favorites group is shown leaves that list, so focus must
        // move off its row. A selection of -1 falls back to playlistPosition.
        if (playlistFragment.favoritesGroup != null
                && Objects.equals(playlistFragment.getCurrentGroupName(), playlistFragment.favoritesGroup)
                && !isFavorite) {
            if (selection == -1) {
                selection = playlistPosition;
            }
            // The channel leaves the favorites list, so move the selection to a neighbouring row
            if (playlistFragment.adapter != null && playlistFragment.playlistView != null) {
                // Trace with 10 rows and selection 3: lastPosition 9, previousPosition 2, so row 2
                // is selected. With selection 0 the previous row equals the selection, so the last
                // row is picked; with a single row, row 0 is chosen; with no rows nothing is
                // selected.
                int lastPosition = playlistFragment.adapter.getItemCount() - 1;
                int previousPosition = Math.max(selection - 1, 0);
                if (previousPosition < lastPosition) {
                    playlistFragment.playlistView.setSelectedPosition(
                            previousPosition != selection ? previousPosition : lastPosition, false);
                } else if (lastPosition + 1 > 0) {
                    playlistFragment.playlistView.setSelectedPosition(0, false);
                }
            }
        } else {
            // Outside the favorites removal case the row only needs redrawing to show the new
            // flag.
            if (selection == -1) {
                selection = playlistPosition;
            }
            if (playlistFragment.adapter != null) {
                playlistFragment.adapter.notifyItemChanged(selection);
            }
        }

        if (isFavorite) {
            Toast.makeText(this, "Added `" + item.displayName + "`", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Removed `" + item.displayName + "`", Toast.LENGTH_SHORT).show();
        }

        // The write runs on an io thread; on success the row count is discarded, and on error the
        // flag is reverted on the main thread.
        disposables.add(
                Observable
                        .fromCallable(() -> insertFavorite(item, db))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PlaybackActivity::ignoreResult, e ->
                                onFavoriteError(item, e))
        );

        return true;
    }

    /**
     * Success consumer for the favorite write; the returned row count is not used.
     */
    @SuppressWarnings("unused")
    private static void ignoreResult(Integer i) {
    }

    private static Integer insertFavorite(Channel item, AppDatabase db) {
        // Each write places the channel after the current highest favOrder, e.g. max 7 gives 8.
        // Removals are stamped the same way, since the same call handles both.
        item.favOrder = db.getChannelDao().maxFavOrder() + 1;
        return db.getChannelDao().updateChannels(item);
    }

    @SuppressWarnings("unused")
    private void onFavoriteError(Channel item, Throwable throwable) {
        // Flips the in-memory flag back so it matches the stored value after a failed write.
        item.favorite = !item.favorite;
        Toast.makeText(this, "Could not add to favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pairs with onResume: the receiver registered there is removed here, and any loading dialog
     * is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Unregister since the activity is paused.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(serviceReceiver);
    }

    /**
     * Start a pending playlist update and restore the last selected group and channel.
     */
    @Override
    public final void onPlaylistReady() {
        // A MainService run requested by the launch intent starts only once the playlist is ready
        // and no load is in progress. Any older instance is stopped first, and the request is
        // cleared so it runs only once.
        if (pendingServiceStart && response != null && !MainService.isWorking()) {
            stopService(new Intent(this, MainService.class));
            MainService.start(this, response);
            showMessage(getString(R.string.updating_playlist));
            pendingServiceStart = false;
            response = null;
        }
        if (playlistFragment == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Group position defaults to 1 and channel position to 0 when nothing has been saved.
        int groupPosition = preferences.getInt("group_position", 1);
        playlistFragment.selectGroup(groupPosition);
        if (playlistFragment.adapter != null) {
            playlistFragment.adapter.setSelectedNumber(groupPosition);
        }

        playlistPosition = preferences.getInt("playlist_position", 0);
        currentChannel = playlistFragment.selectChannel(playlistPosition);
        // When the row is not yet available, the channel is loaded asynchronously and
        // onChannelLoaded continues the restore.
        if (currentChannel == null) {
            playlistFragment.refreshChannelItem(playlistPosition, groupPosition, this::onChannelLoaded);
            return;
        }

        // Playback starts here only if onActivityReady has already decoded a saved state;
        // otherwise applyDecodedState starts it later.
        if (pendingRestore) applyPlayback();
    }

    /**
     * Callback from refreshChannelItem; it does nothing if a channel was already set in the
     * meantime, so only the first known channel is restored.
     */
    @SuppressWarnings("unused")
    private void onChannelLoaded(int position, Channel channel) {
        if (currentChannel != null) {
            return;
        }

        currentChannel = channel;
        if (pendingRestore) applyPlayback();
    }

    /**
     * Reapplies full-screen flags, subscribes to service broadcasts and shows progress if a load
     * is already running. It then handles a channel request carried by the current intent.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void onResume() {
        super.onResume();
        applySystemUiFlags();
        // Register to receive the service's progress messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.model.services.MainService.LoadList");
        filter.addAction("com.model.services.MainService.LoadGuide");
        filter.addAction("com.model.services.MainService.LoadGuideProgress");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(serviceReceiver, filter);
        if (MainService.isWorking()) {
            showMessage(getString(MainService.getState() == MainService.LoadState.READING_EPG ?
                    R.string.loading_tv_guide :
                    R.string.updating_playlist));
        }

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // -1 means the intent asks for no channel; the group defaults to 1.
        final int playlist = intent.getIntExtra("playlist_position", -1);
        final int group = intent.getIntExtra("group_position", 1);

        // Clearing the intent consumes its extras, so a later resume does not replay them;
        // onNewIntent supplies a fresh one.
        setIntent(null);
        if (playlist != -1 && !(playlistFragment == null || playerFragment == null)) {
            playlistFragment.selectGroup(group);
            playlistFragment.selectChannel(playlist);

            // Playback starts only when the loaded row matches the requested position, and goes
            // through onChannelPlay so the selection is saved.
            playlistFragment.refreshChannelItem(playlist, group, (pos, channel) -> {
                if (pos == playlist && channel != null && playlistFragment != null)
                    onChannelPlay(channel, playlist, playlistFragment.getCurrentGroupName(), playlistFragment.targetGroupPosition);
            });
        }

        // Guide loading starts unflagged on each resume; onUserInteraction sets the flag again on
        // input.
        GuideLoader.cancelled.set(false);
    }

    /**
     * Restore the saved player state and start playback of the current channel.
     */
    @Override
    public final void onActivityReady() {
        // Decoding runs on a computation thread. When nothing was saved or the bytes can't be
        // decoded, the callable yields null, RxJava turns that into an error, and ignoreError
        // swallows it, so applyDecodedState runs only for a real state.
        final String state = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("playback_state", null);

        disposables
                .add(
                        Observable
                                .fromCallable(() -> decodePlaybackState(state))
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::applyDecodedState, PlaybackActivity::ignoreError)
                );
    }

    /**
     * Error consumer for state decoding; a missing or unreadable saved state simply means no
     * restore.
     */
    @SuppressWarnings("unused")
    private static void ignoreError(Throwable throwable) {
    }

    /**
     * A null key makes Base64.decode throw, as does malformed input; both cases return null here.
     */
    private static PlayerFragment.PlayerState decodePlaybackState(String state) {
        final byte[] bytes;
        try {
            bytes = Base64.decode(state, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
        return PlayerFragment.PlayerState.fromBytes(bytes);
    }

    /**
     * Marks a restore as pending. If the playlist already gave a channel, or one can be picked at
     * playlistPosition now, playback starts at once; otherwise onPlaylistReady or onChannelLoaded
     * starts it.
     */
    private void applyDecodedState(PlayerFragment.PlayerState state) {
        playbackState = state;
        pendingRestore = true;
        if (currentChannel == null) {
            currentChannel = playlistFragment.selectChannel(playlistPosition);
        }

        if (currentChannel != null) applyPlayback();
    }

    /**
     * Initial signal that the Player is ready. Dispatch the arguments and prepare for playback.
     */
    @Override
    public final void onPlayerInitializing() {
        // Hands the current resize mode and buffer time to the player, built the same way as the
        // arguments given at creation.
        if (playerFragment == null) {
            return;
        }

        PlayerSettings settings = new PlayerSettings(this);
        Bundle arguments = buildArguments(settings);
        playerFragment.readArguments(arguments);
    }

    /**
     * Each input sets GuideLoader.cancelled and pushes its reset 5 s ahead. It also restarts the
     * control bar's auto-hide timer while the bar is showing.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        GuideLoader.cancelled.set(true);
        if (playerFragment != null && playerFragment.controlView != null) {
            PlayerControlView controlView = playerFragment.controlView;
            try {
                if (controlView.isShowing()) {
                    controlView.resetAutoHide();
                }
            } catch (Throwable ignored) {
                // Ignore
            }
        }
        if (handler != null) {
            handler.removeCallbacks(clearInteractionRunnable);
            handler.postDelayed(clearInteractionRunnable, 5000);
        }
    }

    /**
     * @return whether the playlist overlay is shown
     */
    @Override
    public final boolean isMenuVisible() {
        // Reports the playlist overlay, not the menu overlay tracked by overlayShown.
        return playlistShown;
    }

    /**
     * Stores the new intent so the following onResume reads its playlist_position and
     * group_position extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Saves nothing, so a recreated activity gets no saved bundle state and onCreate rebuilds the
     * fragments.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Both restore paths end here: the stored state is set on the player before playChannel so the
     * player can use it when starting the channel.
     */
    private void applyPlayback() {
        if (playerFragment == null) {
            return;
        }

        playerFragment.playerState = playbackState;
        playerFragment.playChannel(currentChannel, true);
    }

    /**
     * Build the arguments that configure the PlayerFragment.
     *
     * @param settings player settings to read the resize mode and buffer size from
     * @return the arguments bundle
     */
    private static Bundle buildArguments(PlayerSettings settings) {
        // Keys read by PlayerFragment.readArguments; onCreate and onPlayerInitializing both use
        // this bundle.
        Bundle arguments = new Bundle();
        arguments.putInt("RESIZE_MODE", settings.getAspectRatioMode());
        arguments.putInt("BUFFER_SIZE", settings.getBufferTime());

        return arguments;
    }


    /**
     * Show the playlist overlay, or hide it when it is already shown.
     */
    @Override
    public final void onScreenTapped() {
        // Opens the playlist, hiding its notification unless a load is still running, and gives
        // the list focus. An IllegalStateException from the commit leaves playlistShown false.
        if (playlistShown) {
            hidePlaylistOverlay();
            return;
        }
        applySystemUiFlags();
        try {
            if (!MainService.isWorking()) playlistFragment.hideNotification();
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack().show(playlistFragment).commit();

            if (playlistFragment.playlistView != null)
                playlistFragment.playlistView.requestFocus();

            playlistShown = true;
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Play the next channel in the playlist.
     */
    @Override
    public final void onNextChannel() {
        // Does nothing on the last row, e.g. selected 9 of 10 items. The position passed on is
        // read again after selectChannel has run.
        if (playlistFragment == null) {
            return;
        }

        if (playlistFragment.adapter != null && playlistFragment.adapter.getItemCount() != playlistFragment.adapter.selection.selectedPosition + 1) {
            Channel channel = playlistFragment.selectChannel(playlistFragment.adapter.selection.selectedPosition + 1);
            if (channel != null)
                playlistFragment.dispatchChannelPlay(channel,
                        playlistFragment.adapter.selection.selectedPosition,
                        playlistFragment.getCurrentGroupName(),
                        playlistFragment.targetGroupPosition);
        }
    }

    /**
     * Play the previous channel in the playlist.
     */
    @Override
    public final void onPreviousChannel() {
        // Stops on the first row or an empty list, so the selection never goes below 0.
        if (playlistFragment == null) {
            return;
        }

        if (playlistFragment.adapter != null) {
            if (playlistFragment.adapter.selection.selectedPosition - 1 < 0 || playlistFragment.adapter.getItemCount() == 0) {
                return;
            }

            Channel channel = playlistFragment.selectChannel(playlistFragment.adapter.selection.selectedPosition - 1);
            if (channel != null)
                playlistFragment.dispatchChannelPlay(channel,
                        playlistFragment.adapter.selection.selectedPosition,
                        playlistFragment.getCurrentGroupName(),
                        playlistFragment.targetGroupPosition
                );
        }
    }

    /**
     * Prepare the PlaybackFragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the activity is built, like each user interaction; the delayed clear resets
        // it.
        GuideLoader.cancelled.set(true);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen window flags and immersive system UI flags are applied before the content
        // view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applySystemUiFlags();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
        UiHelper.applyTvTheme(this);
        setContentView(R.layout.activity_playback);

        unbinder = ButterKnife.bind(this);
        content.setKeepScreenOn(true);

        // Reset on every create; only a non-null "response" extra requests a deferred service
        // start.
        pendingServiceStart = false;
        Intent intent = getIntent();
        if (intent != null) {
            AccountInfo response = (AccountInfo) intent.getSerializableExtra("response");
            if (response != null) {
                pendingServiceStart = true;
                this.response = response;
            }
            this.needsOnBoarding = intent.getBooleanExtra("needs_on_boarding", false);
            this.boardingCode = intent.getStringExtra("boarding_code");
            this.boardingMessage = intent.getStringExtra("boarding_message");
            this.boardingExpireDate = intent.getStringExtra("boarding_expire_date");
        }

        // Initialize the fragments. onSaveInstanceState saves none, so a recreated screen gets no
        // fragments back and builds them here as well.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            // The fragment fields are assigned only here.
            PlayerSettings settings = new PlayerSettings(this);

            playerFragment = PlayerFragment.newInstance();
            // The player gets its resize mode and buffer time up front; the playlist gets the
            // saved group name and position.
            playerFragment.setArguments(buildArguments(settings));

            playlistFragment = PlaylistFragment.newInstance();

            volumeFragment = VolumeControlFragment.newInstance();

            Bundle playlistFragmentArgs = new Bundle();
            playlistFragmentArgs.putString("group", settings.preferences.getString("group", ""));
            playlistFragmentArgs.putInt("group_position", settings.preferences.getInt("group_position", 1));
            playlistFragment.setArguments(playlistFragmentArgs);

            overlayFragment = HudFragment.newInstance();

            // All four fragments share one container, added in this order; everything but the
            // player starts hidden.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.playback_container, playerFragment)
                    .add(R.id.playback_container, playlistFragment)
                    .add(R.id.playback_container, overlayFragment)
                    .add(R.id.playback_container, volumeFragment)
                    .hide(playlistFragment)
                    .hide(overlayFragment)
                    .hide(volumeFragment)
                    .commit();

            // Re-launch the startup activity after the configured timeout
            MainApplication app = MainApplication.getInstance();
            if (app != null && app.startupTimeoutEnabled) {
                // The delay is the configured seconds plus 5 s, e.g. 30 s gives 35000 ms;
                // launchStartupIfResumed decides if the relaunch happens.
                handler.postDelayed(startupRunnable, app.startupTimeoutSeconds * 1000L + 5000);
            }
        }
        // A newly created screen always starts with the playlist marked closed.
        playlistShown = false;
    }

    private void launchStartupIfResumed() {
        // The relaunch happens only if the screen is resumed when the timer fires; it is not
        // rescheduled otherwise.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            startActivity(new Intent(this, StartupActivity.class));
            finish();
        }
    }

    private void applySystemUiFlags() {
        // Hides the status and navigation bars and lays content out under them so it doesn't
        // shift.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        // D-pad devices get plain IMMERSIVE; others get IMMERSIVE_STICKY, where bars revealed by a
        // swipe hide again on their own.
        flags |= hasDpadNavigation() ? View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * True only when the configuration reports D-pad navigation; a null configuration counts as no
     * D-pad.
     */
    private boolean hasDpadNavigation() {
        Configuration config = getResources().getConfiguration();
        return config != null && config.navigation == Configuration.NAVIGATION_DPAD;
    }

    /**
     * Focus changes can restore the system bars, so the flags are applied again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applySystemUiFlags();
    }

    /**
     * Each start closes the playlist, returns focus to the player, shows the activation notice
     * once, and checks for a time shift change.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void onStart() {
        super.onStart();
        applySystemUiFlags();
        if (playlistShown) {
            hidePlaylistOverlay();
        }

        refreshPlayerControls();
        if (needsOnBoarding) {
            final String msg = boardingMessage;
            final String recvCode = boardingCode;
            final String expire = boardingExpireDate;

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.AlertDialogDark);

            builder.setCancelable(false);
            // A server-supplied message is shown as HTML. Otherwise a notice is built from the
            // code and expiry date.
            if (!TextUtils.isEmpty(msg)) {
                builder.setMessage(Html.fromHtml(msg));
            } else {
                builder.setTitle(getString(R.string.activation_notice_title));
                builder.setMessage(getString(R.string.activation_notice) + "\n\n" +
                        getString(R.string.activation_code) + ": " + recvCode + "\n" +
                        getString(R.string.expiration_date) + ": " + expire
                );
            }
            builder.setPositiveButton(getString(R.string.confirm), this::onDialogConfirmed);

            AlertDialog dialog = builder.create();
            if (!isFinishing()) {
                dialog.setOnShowListener(inface -> {
                    final Button button = ((AlertDialog) inface).getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setFocusable(true);
                    button.setFocusableInTouchMode(true);
                    button.requestFocus();
                });
                final Window window = dialog.getWindow();
                if (window != null) {
                    // The dialog window is made non-focusable while it is shown and given the
                    // activity's system UI flags, so the bars stay hidden. The flag is then
                    // cleared so the confirm button can take focus.
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility());
                    // clear FLAG_NOT_FOCUSABLE
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
            // The notice runs once; a restore is then marked pending for the next onPlaylistReady.
            needsOnBoarding = false;
            pendingRestore = true;
        }

        final boolean timeShiftChanged = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("time_shift_changed", false);
        // A time shift change drops the cached guide, clears the flag with commit, and restarts
        // from StartupActivity.
        if (timeShiftChanged) {
            GuideLoader.clearCache(this);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putBoolean("time_shift_changed", false)
                    .commit();
            startActivity(new Intent(this, StartupActivity.class));
            finish();
        }
    }

    /**
     * Handle dialog confirmation
     * @param dialog Dialog
     * @param which Which option was clicked
     */
    private void onDialogConfirmed(DialogInterface dialog, int which) {
        // Closing the dialog can reveal the system bars, so the full-screen flags are set again.
        applySystemUiFlags();
    }

    /**
     * Only D-pad devices reapply the flags here; on others the IMMERSIVE_STICKY flag hides the
     * bars again.
     */
    private void onSystemUiVisibilityChanged(int visibility) {
        try {
            if (UiHelper.usesDpadNavigation(this)) {
                applySystemUiFlags();
            }
        } catch (Exception ignored) {
            // Ignore
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Numbered entry always selects group position 1 and treats the number as a row position
     * there. It plays the row once it is loaded, and any error is swallowed.
     */
    @Override
    public final void onChannelNumberSubmitted(int channelNumber) {
        if (playlistFragment == null) return;
        try {
            playlistFragment.selectGroup(1);
            playlistFragment.selectChannel(channelNumber);

            playlistFragment.refreshChannelItem(channelNumber, 1, (pos, channel) -> {
                if (playlistFragment != null)
                    onChannelPlay(channel, channelNumber, playlistFragment.getCurrentGroupName(), playlistFragment.targetGroupPosition);
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Handle the volume keys by adjusting the music stream and showing the volume overlay.
     *
     * @param event {@link KeyEvent}.
     * @return <code>true</code> if Key Dispatch was handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events adjust the volume; key-up events and other keys take the default
        // path. Auto-repeat sends more key-downs, so holding a key keeps stepping.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
            // Consuming the event keeps the default volume handling from running; the overlay's
            // bar is set from the stream's new level.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                handler.removeCallbacks(hideVolumeRunnable);
                showVolumeOverlay();
                handler.postDelayed(hideVolumeRunnable, 3000);
                if (volumeFragment != null && volumeFragment.audioManager != null && volumeFragment.volumeBar != null) {
                    try {
                        volumeFragment.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        volumeFragment.volumeBar.setProgress(volumeFragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    } catch (Throwable ignored) {
                        // Ignore
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                handler.removeCallbacks(hideVolumeRunnable);
                showVolumeOverlay();
                handler.postDelayed(hideVolumeRunnable, 3000);
                if (volumeFragment != null && volumeFragment.audioManager != null && volumeFragment.volumeBar != null) {
                    try {
                        volumeFragment.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        volumeFragment.volumeBar.setProgress(volumeFragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    } catch (Throwable ignored) {
                        // Ignore
                    }
                }
                return true;
            }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Back closes the first open layer, in order: the playlist, then the player controls, then the
     * menu overlay. With none open it opens the menu. It always returns true, so back never
     * finishes this activity.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (UiHelper.isBackKey(keyCode)) {
            if (playlistShown) {
                hidePlaylistOverlay();
                return true;
            }
            if (playerFragment != null && playerFragment.controlView != null && playerFragment.controlView.areControlsShown()) {
                playerFragment.hideControls();
                return true;
            }
            if (overlayShown) {
                hideOverlayFragment();
            } else if (overlayFragment != null) {
                getSupportFragmentManager().beginTransaction().show(overlayFragment).commit();
                overlayFragment.focusMenu();
                overlayShown = true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the volume overlay without a back stack entry; a commit after state is saved throws
     * IllegalStateException and is ignored.
     */
    private void showVolumeOverlay() {
        if (volumeFragment == null) {
            return;
        }
        try {
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack().show(volumeFragment).commit();
            volumeShown = true;
        } catch (IllegalStateException ignored) {
            // Ignore
        }
    }

    /**
     * Closes the playlist, clearing its notification unless a load is running and clearing the
     * temporary channel label. It then syncs the group selection and returns focus to the player.
     */
    private void hidePlaylistOverlay() {
        if (!MainService.isWorking()) playlistFragment.hideNotification();
        try {
            if (playlistFragment != null) {
                playlistFragment.clearChannelPlaying();
            }
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack().hide(playlistFragment).commit();
            playlistShown = false;
            if (playlistFragment != null) {
                playlistFragment.syncGroupSelection();
            }
            refreshPlayerControls();
        } catch (Throwable ignored) {
            // Ignore
        }
    }

    /**
     * Returns focus to the player after an overlay closes.
     */
    private void refreshPlayerControls() {
        if (playerFragment == null) return;
        playerFragment.focusPlayer();
    }

    /**
     * Runs 3 s after the last volume key press via hideVolumeRunnable.
     */
    private void hideVolumeOverlay() {
        if (volumeFragment == null) return;
        try {
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack().hide(volumeFragment).commit();
            volumeShown = false;
        } catch (Throwable ignored) {
            // Ignore
        }
    }

    /**
     * Hides the menu overlay, sets overlayShown false, and returns focus to the player.
     */
    private void hideOverlayFragment() {
        if (overlayFragment == null) return;
        try {
            getSupportFragmentManager().beginTransaction().hide(overlayFragment).commit();
            overlayShown = false;
            refreshPlayerControls();
        } catch (Throwable ignored) {
            // Ignore
        }
    }

    /**
     * Show a notification message in the playlist.
     *
     * @param message text to show
     */
    public final void showMessage(String message) {
        // Messages go to the playlist's notification area; with no playlist fragment they are
        // dropped.
        if (playlistFragment == null) {
            return;
        }

        playlistFragment.showNotification(message);
    }

    /**
     * The menu item was clicked, take care of it.
     *
     * @param id The MenuItem Unique identifier.
     */
    @Override
    public final void onMenuItemSelected(int id) {
        // The menu always closes first. Ids 0 to 2 open the guide, search and settings screens, 3
        // stops MainService and closes this screen, and any other id only closes the menu.
        hideOverlayFragment();

        switch (id) {
            case 0: {
                Intent intent = new Intent(PlaybackActivity.this, EpgActivity.class);
                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(PlaybackActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(PlaybackActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case 3: {
                stopService(new Intent(this, MainService.class));
                finish();
                break;
            }
        }
    }

    /**
     * Cancels pending background work, releases the ButterKnife bindings, and drops the startup
     * relaunch so it can't fire after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        // Do not keep references to anything.
        unbinder.unbind();
        if (handler != null) handler.removeCallbacks(startupRunnable);
    }
}

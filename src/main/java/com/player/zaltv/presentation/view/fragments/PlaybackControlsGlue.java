/*
 * Drives the leanback playback transport controls for a player and adds favorite and settings
 * buttons to the primary action row. Clicks go through onActionClicked: rewind and fast-forward
 * move ten seconds, the settings button opens a TrackSelectionDialog over the given
 * DefaultTrackSelector, and the favorite button changes its icon only when the FavoriteCallbacks
 * allow it. The trackDialogShowing flag is set when the dialog opens and cleared by the dialog's
 * dismiss listener, so a second dialog can't open over the first. On devices without D-pad
 * navigation, a SeekProvider is attached to a host that implements PlaybackSeekUi, so scrubbing
 * seeks the player directly.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.media.PlaybackBaseControlGlue;
import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.PlaybackSeekDataProvider;
import androidx.leanback.widget.PlaybackSeekUi;
import androidx.leanback.widget.RowPresenter;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.adapter.SubtitleOverlay;
import com.player.zaltv.presentation.view.custom.CustomPlaybackRowPresenter;
import com.player.zaltv.util.UiHelper;

import java.util.concurrent.TimeUnit;

final class PlaybackControlsGlue extends PlaybackTransportControlGlue<SubtitleOverlay> {

  /**
   * Ten seconds, i.e. 10,000 ms, used by both rewind and fastForward.
   */
  private static final long SEEK_STEP_MS = TimeUnit.SECONDS.toMillis(10);

  private final FragmentActivity activity;
  private final SettingsAction settingsAction;
  private final FavoriteAction favoriteAction;
  private final PlaybackControlsRow.FastForwardAction fastForwardAction;
  private final PlaybackControlsRow.RewindAction rewindAction;
  private final FavoriteCallbacks callbacks;
  private final DefaultTrackSelector trackSelector;

  /**
   * True from the moment the track dialog is shown until onTrackDialogDismissed runs.
   */
  private boolean trackDialogShowing;

  @Override
  public final void setControlsRow(PlaybackControlsRow controlsRow) {
    super.setControlsRow(controlsRow);
  }

  public PlaybackControlsGlue(FragmentActivity activity, SubtitleOverlay subtitleOverlay,
                       FavoriteCallbacks callbacks, DefaultTrackSelector trackSelector) {
    super(activity, subtitleOverlay);
    this.trackSelector = trackSelector;
    this.callbacks = callbacks;
    this.activity = activity;
    fastForwardAction = new PlaybackControlsRow.FastForwardAction(activity);
    rewindAction = new PlaybackControlsRow.RewindAction(activity);
    settingsAction = new SettingsAction(activity);
    favoriteAction = new FavoriteAction(activity);
  }


  /**
   * Index 0 selects the add-favorite drawable and index 1 the favorite drawable, in the order
   * FavoriteAction sets them.
   */
  public final void setFavoriteState(boolean isFavorite) {
    favoriteAction.setIndex(isFavorite ? 1 : 0);
  }

  @Override
  public final PlaybackRowPresenter onCreateRowPresenter() {
    AbstractDetailsDescriptionPresenter detailsPresenter = new AbstractDetailsDescriptionPresenter() {

      @Override
      public final void onBindDescription(final AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
        // The item bound here is the glue itself, so its current title and subtitle fill the
        // description.
        final PlaybackBaseControlGlue rowData = (PlaybackBaseControlGlue) item;
        vh.getTitle().setText(rowData.getTitle());
        vh.getSubtitle().setText(rowData.getSubtitle());
      }
    };

    CustomPlaybackRowPresenter playbackRowPresenter = new CustomPlaybackRowPresenter() {

      @Override
      public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // Sends key events on the row to this glue. The listener is cleared on unbind so a
        // recycled view holder no longer points at this glue.
        vh.setOnKeyListener(PlaybackControlsGlue.this);
      }

      @Override
      public final void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        super.onUnbindRowViewHolder(vh);
        vh.setOnKeyListener(null);
      }

    };

    playbackRowPresenter.setDescriptionPresenter(detailsPresenter);
    return playbackRowPresenter;
  }

  @Override
  protected final void onCreateSecondaryActions(ArrayObjectAdapter actionsAdapter) {
    super.onCreateSecondaryActions(actionsAdapter);
  }

  @Override
  protected final void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
    super.onCreatePrimaryActions(primaryActionsAdapter);

    // Appended after the superclass's default actions, so these two buttons come last in the row.
    primaryActionsAdapter.add(favoriteAction);
    primaryActionsAdapter.add(settingsAction);
  }

  @Override
  public final void onAttachedToHost(PlaybackGlueHost host) {
    super.onAttachedToHost(host);
    // Touch seeking is only wired up when the device doesn't use D-pad navigation and the host can
    // show the seek UI.
    if (!UiHelper.usesDpadNavigation(getContext()) && host instanceof PlaybackSeekUi) {
      ((PlaybackSeekUi) host).setPlaybackSeekUiClient(new SeekProvider());
    }

  }

  @Override
  public final void onActionClicked(Action action) {
    // Only these four actions are handled here. Any other action, such as play/pause from the
    // superclass, falls through to super.onActionClicked.
    if (action == rewindAction ||
            action == fastForwardAction ||
            action == favoriteAction ||
            action == settingsAction) {

      if (action == rewindAction) {
        rewind();
        return;
      }

      if (action == fastForwardAction) {
        fastForward();
        return;
      }

      if (action == settingsAction) {
        // A click while the dialog is already open does nothing. So does a click when no renderer
        // has video, audio or text tracks.
        if (!trackDialogShowing) {
          if (TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
            trackDialogShowing = true;
            TrackSelectionDialog.newInstance(trackSelector, this::onTrackDialogDismissed)
                    .show(activity.getSupportFragmentManager(), null);
          }
        }
        return;
      }
      // Only the favorite action gets this far, because rewind, fast-forward and settings all
      // return above.
      if (action instanceof PlaybackControlsRow.MultiAction) {
        PlaybackControlsRow.MultiAction playbackControlsRowAction = (PlaybackControlsRow.MultiAction) action;
        // The favorite state only toggles when the callbacks allow it.
        if (action == favoriteAction && callbacks != null) {
          // Index 0 is the not-favorite state. Example: at index 0 with canSetFavorite true,
          // nextIndex moves to 1 and the favorite icon shows; with canSetFavorite false the index
          // stays at 0.
          if (playbackControlsRowAction.getIndex() == 0) {
            if (callbacks.canSetFavorite()) {
              playbackControlsRowAction.nextIndex();
            }
          } else {
            if (callbacks.canUnsetFavorite()) {
              playbackControlsRowAction.nextIndex();
            }
          }
        }
        // Notifies the adapter for this action's single slot so the row redraws its icon. This
        // runs whether or not the index changed.
        ArrayObjectAdapter primaryActionsAdapter = (ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter();
        if (primaryActionsAdapter != null) {
          int index = primaryActionsAdapter.indexOf(playbackControlsRowAction);
          if (index >= 0) {
            primaryActionsAdapter.notifyArrayItemRangeChanged(index, 1);
          }
        }
      }
      return;
    }

    super.onActionClicked(action);
  }

  private void onTrackDialogDismissed(DialogInterface dialogInterface) {
    this.trackDialogShowing = false;
  }

  /**
   * Clamped at the start. Example: at 4,000 ms, 4,000 - 10,000 = -6,000, which becomes 0.
   */
  public final void rewind() {
    long newPosition = getPlayerAdapter().getCurrentPosition() - SEEK_STEP_MS;
    newPosition = (newPosition < 0) ? 0 : newPosition;
    getPlayerAdapter().seekTo(newPosition);
  }

  public final void fastForward() {
    // Nothing happens when the adapter reports a duration below zero. Example: at 55,000 ms of
    // 60,000, 65,000 is clamped to 60,000.
    if (getPlayerAdapter().getDuration() > -1) {
      long newPosition = getPlayerAdapter().getCurrentPosition() + SEEK_STEP_MS;
      newPosition = (newPosition > getPlayerAdapter().getDuration()) ? getPlayerAdapter().getDuration() : newPosition;
      getPlayerAdapter().seekTo(newPosition);
    }
  }

  /**
   * Left empty, so skip-next and skip-previous requests do nothing.
   */
  @Override
  public final void next() {
  }

  @Override
  public final void previous() {
  }

  /**
   * Connects the host's seek UI to the player adapter. Each position change seeks at once, and
   * finishing a seek resumes playback whether or not it was cancelled.
   */
  final class SeekProvider extends PlaybackSeekUi.Client {

    @Override
    public final PlaybackSeekDataProvider getPlaybackSeekDataProvider() {
      return getSeekProvider();
    }

    @Override
    public final boolean isSeekEnabled() {
      return PlaybackControlsGlue.this.isSeekEnabled();
    }

    @Override
    public final void onSeekStarted() {
      getPlayerAdapter().setProgressUpdatingEnabled(true);
    }

    @Override
    public final void onSeekPositionChanged(long newPosition) {
      getPlayerAdapter().seekTo(newPosition);
    }

    @Override
    public final void onSeekFinished(boolean cancelled) {
      getPlayerAdapter().play();
    }
  }

  /**
   * A two-state action whose index selects between the add-favorite drawable (0) and the favorite
   * drawable (1).
   */
  static final class FavoriteAction extends PlaybackControlsRow.MultiAction {

    FavoriteAction(Context context) {
      super(R.id.playback_favorite_action);
      setDrawables(
              new Drawable[]{
                      ContextCompat.getDrawable(context, R.drawable.ic_playback_add_favorite),
                      ContextCompat.getDrawable(context, R.drawable.ic_baseline_favorite_48px)
              });
    }
  }

  /**
   * A single-icon action. onActionClicked matches it by reference, not by its id.
   */
  static final class SettingsAction extends Action {

    SettingsAction(Context context) {
      super(2131362177L);
      setIcon(context.getResources().getDrawable(R.drawable.ic_playback_settings));
    }
  }

  /**
   * Checked on each favorite click: canSetFavorite while the action is at index 0,
   * canUnsetFavorite while it is at index 1.
   */
  public interface FavoriteCallbacks {


    boolean canSetFavorite();

    boolean canUnsetFavorite();
  }
}

/*
 * Binds PlaybackFragment's dock, audio track view and its title from source, and reads three
 * layout margins from dimension resources into the fragment. unbind clears only the three view
 * fields; the margins are primitive pixel values and keep their values.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.play.iptvshqip.R;

public class PlaybackFragment_ViewBinding implements Unbinder {
  private PlaybackFragment target;

  public PlaybackFragment_ViewBinding(PlaybackFragment target, View source) {
    this.target = target;

    target.controlsDock = Utils.findRequiredViewAsType(source, R.id.playback_controls_dock, "field 'controlsDock'", ViewGroup.class);
    target.audioTrack = Utils.findRequiredView(source, R.id.audio_track, "field 'audioTrack'");
    target.audioTrackTitle = Utils.findRequiredViewAsType(source, R.id.audio_track_title, "field 'audioTrackTitle'", TextView.class);

    Resources res = source.getContext().getResources();
    // getDimensionPixelSize converts each dimension to whole pixels for the device's density.
    target.playbackPlayPauseMarginBottom = res.getDimensionPixelSize(R.dimen.playback_play_pause_marginBottom);
    target.playbackProgressMarginLeft = res.getDimensionPixelSize(R.dimen.playback_progress_marginLeft);
    target.playbackSecondaryControlsMarginTop = res.getDimensionPixelSize(R.dimen.playback_secondary_controls_marginTop);
  }

  @Override
  public void unbind() {
    PlaybackFragment target = this.target;
    // A second call throws, because the target reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlsDock = null;
    target.audioTrack = null;
    target.audioTrackTitle = null;
  }
}

package com.player.zaltv.presentation.view.custom;

import androidx.leanback.widget.PlaybackTransportRowPresenter;

/**
 * The row presenter of the leanback playback controls; the glue binds its key handling to it.
 */
public class CustomPlaybackRowPresenter extends PlaybackTransportRowPresenter {
}

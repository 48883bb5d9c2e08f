/*
 * Declares what a seek bar in the playback controls must accept: leanback's accessibility seek
 * listener and a progress colour.
 */
package com.player.zaltv.presentation.view.custom;

import androidx.leanback.widget.SeekBar;

/**
 * A progress bar of the playback controls: it takes leanback's accessibility seek listener and a
 * progress colour.
 */
public interface ProgressBarControl {

    void setAccessibilitySeekListener(SeekBar.AccessibilitySeekListener listener);

    void setProgressColor(int color);
}

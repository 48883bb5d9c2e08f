/*
 * An AppCompat seek bar that meets the ProgressBarControl interface for touch use; the
 * accessibility seek listener and progress color calls are accepted and ignored.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.leanback.widget.SeekBar;

public class SeekBarTouch extends AppCompatSeekBar implements ProgressBarControl {

    public SeekBarTouch(Context context) {
        super(context);
    }

    public SeekBarTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAccessibilitySeekListener(SeekBar.AccessibilitySeekListener listener) {
    }

    @Override
    public void setProgressColor(int color) {
    }

    /**
     * Always reports 0 as the second progress.
     */
    public int getSecondProgress() {
        return 0;
    }
}

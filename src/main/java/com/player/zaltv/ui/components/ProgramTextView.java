/*
 * Text view that carries two custom drawable states, highlighted and now playing, for state-list
 * backgrounds and text colours. Each setter triggers refreshDrawableState only on a real change,
 * and onCreateDrawableState then merges every flag that is currently set.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.play.iptvshqip.R;

public class ProgramTextView extends AppCompatTextView {
    /**
     * Single-attribute arrays that are merged in while the matching flag holds.
     */
    private static final int[] HIGHLIGHTED_STATE = {
            R.attr.state_highlighted
    };
    
    private static final int[] NOW_PLAYING_STATE = {
            R.attr.state_now_playing
    };

    private boolean highlighted = false;
    private boolean nowPlaying = false;

    public ProgramTextView(Context context) {
        super(context);
    }

    public ProgramTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setting the same value again does not redraw.
     */
    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            refreshDrawableState();
        }
    }

    public void setNowPlaying(boolean nowPlaying) {
        if (this.nowPlaying != nowPlaying) {
            this.nowPlaying = nowPlaying;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // Increase extraSpace by 2, to add two states for the two attributes
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        // The flags are independent, so the view can report both states together.
        if (highlighted) {
            mergeDrawableStates(drawableState, HIGHLIGHTED_STATE);
        }
        
        if(nowPlaying) {
            mergeDrawableStates(drawableState, NOW_PLAYING_STATE);
        }
        
        return drawableState;
    }
}

package com.player.zaltv.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row layout that implements Checkable so a list in a choice mode can mark it. While checked, it
 * reports both the activated and checked drawable states.
 */
public class ProgramsRowLayout extends LinearLayout implements Checkable {

    /**
     * Both attributes are merged together, which is why onCreateDrawableState asks for two extra
     * slots.
     */
    private static final int[] CHECKED_STATE = { 
            android.R.attr.state_activated,
            android.R.attr.state_checked 
        };
    private boolean checked;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }
    
    public ProgramsRowLayout(Context context) {
        super(context);
    }

    public ProgramsRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramsRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        // Going through setChecked keeps the drawable state in step with the flag.
        setChecked(!this.checked);
    }
}

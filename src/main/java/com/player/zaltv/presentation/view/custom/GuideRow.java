/*
 * A LinearLayout that reports every setSelected call to an optional listener before applying the
 * new state, so the listener runs while the row still holds the old state.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GuideRow extends LinearLayout {

    private OnSelectedChangeListener selectedChangeListener;

    public GuideRow(Context context) {
        super(context);
    }

    public GuideRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Fires on every call, including one that repeats the current state.
        if (selectedChangeListener != null) {
            selectedChangeListener.onSelectedChange(selected);
        }
        super.setSelected(selected);
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(boolean selected);
    }
}

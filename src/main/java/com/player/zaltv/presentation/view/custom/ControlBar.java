/*
 * Keeps D-pad focus in a row of children on one remembered child. requestChildFocus records the
 * focused child's index, and both onRequestFocusInDescendants and the up/down branch of
 * addFocusables return to that child. When no valid index is stored they fall back to the middle
 * or first child. onMeasure shifts children around centerX once it is positive, and an optional
 * listener hears every child focus change.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class ControlBar extends LinearLayout {

    /**
     * -1 means no child has been focused yet; any value outside 0..childCount-1 falls back to the
     * default index.
     */
    int focusedIndex = -1;
    boolean preferMiddle = true;
    int centerX;
    OnChildFocusListener focusListener;

    public ControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With preferMiddle, five children give index 2 and four children also give 2, the later of
     * the two middle ones.
     */
    private int getDefaultFocusIndex() {
        return preferMiddle ? getChildCount() / 2 : 0;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (getChildCount() > 0) {
            // A stale index, for example after children were removed, is treated like no index at
            // all.
            int index = focusedIndex >= 0 && focusedIndex < getChildCount() ? focusedIndex : getDefaultFocusIndex();
            if (getChildAt(index).requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // For vertical moves only one child is offered as a target, so entering the bar from above
        // or below lands on the remembered or default child rather than the nearest one.
        if (direction == FOCUS_DOWN || direction == FOCUS_UP) {
            if (focusedIndex >= 0 && focusedIndex < getChildCount()) {
                views.add(getChildAt(focusedIndex));
            } else if (getChildCount() > 0) {
                views.add(getChildAt(getDefaultFocusIndex()));
            }
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Recorded after super so that the next entry into the bar returns to this child.
        focusedIndex = indexOfChild(child);
        if (focusListener != null) {
            focusListener.onChildFocused(child);
        }
    }

    // Sets each following child's start margin from centerX and the widths of the pair,
    // widening the bar by the total change of those margins.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a positive centerX the normal LinearLayout measurement stands.
        if (centerX <= 0) return;

        int increaseWidth = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View previous = getChildAt(i);
            View current = getChildAt(i + 1);
            int aW = previous.getMeasuredWidth() + current.getMeasuredWidth();
            // Example: centerX 300 with widths 100 and 60 gives aW 160 and start 220; if the old
            // margin was 0, delta is 220.
            int start = centerX - aW / 2;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
            int delta = start - layoutParams.getMarginStart();
            layoutParams.setMarginStart(start);
            current.setLayoutParams(layoutParams);
            increaseWidth += delta;
        }
        // super.onMeasure ran before the margins changed, so the extra width is added by hand as
        // the sum of the deltas.
        setMeasuredDimension(getMeasuredWidth() + increaseWidth, getMeasuredHeight());
    }

    public interface OnChildFocusListener {
        void onChildFocused(View child);
    }
}

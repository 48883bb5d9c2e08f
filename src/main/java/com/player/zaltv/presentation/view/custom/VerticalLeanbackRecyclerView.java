/*
 * A vertical Leanback grid whose selection lives in a LeanbackRecyclerView.SelectableAdapter
 * instead of in child focus, which is blocked. D-pad keys along the list axis move the adapter's
 * selection and scroll to it, or report overscroll at either end. Center and enter report a click,
 * and holding center can report a long click through a KeyHoldDetector. Selection and click
 * listeners are kept in the view and pushed into the adapter whenever either the listener or the
 * adapter is set, so the two can be set in any order. dispatchKeyEvent records whether each down
 * event starts a new press before onKeyDown sees it.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.util.KeyHoldDetector;
import com.player.zaltv.util.UiHelper;

public class VerticalLeanbackRecyclerView extends VerticalGridView {

    private boolean hideSelectionOnFocusLoss = false;
    private LeanbackRecyclerView.SelectableAdapter adapter = null;
    private LayoutManager layoutManager;


    private LeanbackRecyclerView.ItemSelectedListener onItemSelectedListener;
    private LeanbackRecyclerView.ItemClickListener onItemClickListener;
    private LeanbackRecyclerView.ItemLongClickListener onItemLongClickListener;
    private LeanbackRecyclerView.OverScrollListener onItemOverScrollListener;

    private int forwardKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
    private int backwardKeyCode = KeyEvent.KEYCODE_DPAD_UP;

    /**
     * Starts as UP, so a center-key UP with no center DOWN seen since then goes straight to normal
     * dispatch.
     */
    private int lastCenterKeyAction = KeyEvent.ACTION_UP;

    /**
     * -1 matches no action, so the very first event received never counts as a press start.
     */
    private int lastKeyAction = -1;

    /**
     * True only for a DOWN that directly follows an UP of any key, so auto-repeated DOWNs of a
     * held key set it false; onKeyDown passes it to the overscroll listener.
     */
    boolean keyPressStart = true;

    private KeyHoldDetector keyPressHandler;

    public VerticalLeanbackRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public VerticalLeanbackRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalLeanbackRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setAnimation(null);
        setItemAnimator(null);
        setHasFixedSize(true);
        // Children never take focus, so key events reach this view and the selection is tracked by
        // the adapter.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        keyPressHandler = new KeyHoldDetector();

        setWindowAlignment(WINDOW_ALIGN_LOW_EDGE);
        setWindowAlignmentOffsetPercent(34.333332f);

        // Setup layout for mobile
        if (!UiHelper.isAndroidTvMode(getContext())) {
            // This goes through the overridden setLayoutManager, which keeps DOWN and UP as the
            // forward and backward keys for a vertical manager.
            setLayoutManager(new LinearLayoutManager(getContext()));

            // Create divider decoration and set it to the recyclerview
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.item_divider);
            if (drawable != null) {
                itemDecoration.setDrawable(drawable);
                addItemDecoration(itemDecoration);
            }
        }
    }

    public void setSelectedPosition(int position, boolean smooth) {
        this.setSelectedPosition(position, smooth, false);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        if (getLayoutManager() == null) {
            return;
        }
        super.onRtlPropertiesChanged(layoutDirection);
    }

    public void setOnItemLongClickListener(LeanbackRecyclerView.ItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemSelectedListener(LeanbackRecyclerView.ItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        // Without an adapter the listener is only stored; setAdapter or swapAdapter pushes it in
        // later.
        if (this.adapter != null) {
            this.adapter.setSelectedListener(this.onItemSelectedListener);
        }
    }

    public void setOnItemClickListener(LeanbackRecyclerView.ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (this.adapter != null) {
            this.adapter.setClickListener(this.onItemClickListener);
        }
    }


    public void setOnItemOverScrollListener(LeanbackRecyclerView.OverScrollListener onOverScrollListener) {
        this.onItemOverScrollListener = onOverScrollListener;
    }

    public void setHideSelectionOnFocusLoss(boolean hideSelectionOnFocusLoss) {
        this.hideSelectionOnFocusLoss = hideSelectionOnFocusLoss;
        // Applies the hidden state at once when the view is already unfocused, rather than waiting
        // for the next focus change.
        if (hideSelectionOnFocusLoss && adapter != null && !hasFocus()) {
            adapter.onFocusLost();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // With the flag off, the adapter is never told about focus changes.
        if (!hideSelectionOnFocusLoss || adapter == null) {
            return;
        }
        if (gainFocus) {
            adapter.onFocusGained();
        } else {
            adapter.onFocusLost();
        }
    }

    /**
     * Returns with no effect while no SelectableAdapter or layout manager is available; the
     * manager is fetched lazily and cached. The smooth flag is passed to setSelectionVisible and
     * does not change how the list scrolls.
     */
    public void setSelectedPosition(int position, boolean smooth, boolean useOneByOne) {
        if (this.adapter == null) {
            return;
        }
        if (this.layoutManager == null) {
            this.layoutManager = getLayoutManager();
            if (this.layoutManager == null) {
                return;
            }
        }
        this.adapter.setPosition(position);
        this.adapter.setSelectionVisible(smooth);
        // Both branches scroll the same way here: layoutManager is non-null by now, so
        // selectItemAt also calls scrollToPosition.
        if (useOneByOne) {
            selectItemAt(position);
        } else {
            layoutManager.scrollToPosition(position);
        }

    }

    /**
     * Falls back to the grid's own setSelectedPosition only while no layout manager has been
     * cached.
     */
    private void selectItemAt(int position) {
        if (layoutManager == null) {
            setSelectedPosition(position);
        } else {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // A null manager leaves the cached one in place.
        if (layoutManager == null) {
            return;
        }
        this.layoutManager = layoutManager;
        // Only a LinearLayoutManager changes the keys; for example, a horizontal one makes RIGHT
        // move forward and LEFT move backward. Other managers keep the current pair.
        if (this.layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.layoutManager;
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                forwardKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                backwardKeyCode = KeyEvent.KEYCODE_DPAD_UP;
            } else {
                forwardKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                backwardKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter is attached to the grid, but the field keeps the previous
        // SelectableAdapter and no listeners are pushed.
        if (!(adapter instanceof LeanbackRecyclerView.SelectableAdapter)) {
            return;
        }
        this.adapter = (LeanbackRecyclerView.SelectableAdapter) adapter;
        this.adapter.setSelectedListener(onItemSelectedListener);
        this.adapter.setClickListener(onItemClickListener);
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleViews) {
        super.swapAdapter(adapter, removeAndRecycleViews);
        if (!(adapter instanceof LeanbackRecyclerView.SelectableAdapter)) {
            return;
        }
        this.adapter = (LeanbackRecyclerView.SelectableAdapter) adapter;
        this.adapter.setSelectedListener(onItemSelectedListener);
        this.adapter.setClickListener(onItemClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        // Example, after an UP: DOWN, repeated DOWN, UP, DOWN give true, false, false, true.
        keyPressStart = lastKeyAction == KeyEvent.ACTION_UP && keyAction == KeyEvent.ACTION_DOWN;
        lastKeyAction = keyAction;
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.dispatchKeyEvent(event);
        }
        // A center UP when the last center action was also UP skips the hold handling below.
        if (keyAction == lastCenterKeyAction && lastCenterKeyAction == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        lastCenterKeyAction = keyAction;
        // Hold handling needs a long-click listener and an adapter. A null result reports a long
        // click on the selected position, true consumes the event silently, and false consumes it
        // while reporting a click only on UP. When this branch returns, the center key does not
        // reach onKeyDown.
        if (onItemLongClickListener != null && adapter != null && keyPressHandler != null && keyPressHandler.isKeyCode(event.getKeyCode())) {
            Boolean keyPressedResult = keyPressHandler.onKeyEvent(event);
            if (keyPressedResult == null) {
                onItemLongClickListener.onItemLongClick(null, adapter.getSelectedPosition());
                return true;
            }
            if (keyPressedResult) {
                return true;
            }
            if (keyAction == KeyEvent.ACTION_UP && this.onItemClickListener != null) {
                this.onItemClickListener.onClick(null, adapter.getSelectedPosition());
            }
            return true;
        }
        // Otherwise the detector is cleared and the key goes to normal dispatch, where onKeyDown
        // reports the click on DOWN.
        if (keyPressHandler != null) {
            keyPressHandler.reset();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a SelectableAdapter every key gets the grid's default handling.
        if (this.adapter == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == forwardKeyCode) {
            // At the last item, with an overscroll listener, the listener is told whether this
            // DOWN began a new press, and the selection does not move; without a listener,
            // moveNext is called even at the end.
            if (onItemOverScrollListener != null && adapter.isAtEnd()) {
                onItemOverScrollListener.onOverScrollForward(keyPressStart);
            } else {
                if (this.adapter != null) {
                    this.adapter.moveNext();
                    selectItemAt(this.adapter.getSelectedPosition());
                    this.adapter.setSelectionVisible(true);
                }
            }
            // Forward and backward keys are always consumed, even when nothing moved.
            return true;
        } else if (keyCode == backwardKeyCode) {
            if (onItemOverScrollListener != null && adapter.isAtStart()) {
                onItemOverScrollListener.onOverScrollBackward(keyPressStart);
            } else {
                if (this.adapter != null) {
                    this.adapter.movePrevious();
                    selectItemAt(this.adapter.getSelectedPosition());
                    this.adapter.setSelectionVisible(true);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (this.onItemClickListener != null) {
                this.onItemClickListener.onClick(null, this.adapter.getSelectedPosition());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}

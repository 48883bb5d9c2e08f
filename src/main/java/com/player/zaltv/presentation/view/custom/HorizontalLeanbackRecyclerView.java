/*
 * A HorizontalGridView whose selection is kept by a LeanbackRecyclerView.SelectableAdapter rather
 * than by child focus. Direction keys move the adapter's position and then scroll to it; at the
 * first or last item an over-scroll listener can take the key instead. The centre key goes through
 * a KeyHoldDetector, so a held press becomes a long click and a short one a click, while the Enter
 * keys click at once. Listeners reach the adapter whether they are set before or after it, because
 * setAdapter and the setters each forward them. On devices without D-pad navigation a horizontal
 * LinearLayoutManager with dividers is installed.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.util.KeyHoldDetector;
import com.player.zaltv.util.UiHelper;

public class HorizontalLeanbackRecyclerView extends HorizontalGridView
{
    private LeanbackRecyclerView.ItemSelectedListener itemSelectedListener;
    private LeanbackRecyclerView.ItemClickListener itemClickListener;
    private LeanbackRecyclerView.ItemLongClickListener itemLongClickListener;
    private LeanbackRecyclerView.OverScrollListener overScrollListener;
    private boolean hideSelectionOnFocusLoss = false;
    private boolean keyDownConsumed = false;
    private int scrollState = 0;

    /**
     * Null until an adapter that implements SelectableAdapter is set; while it is null, key
     * handling falls back to the grid.
     */
    private LeanbackRecyclerView.SelectableAdapter adapter = null;
    /**
     * Recorded only by setLayoutManager with a non-null manager; while it is null, positions go
     * through the grid's own setSelectedPosition.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Horizontal keys by default; setLayoutManager switches them to up/down for a vertical
     * LinearLayoutManager.
     */
    private int forwardKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
    private int backwardKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
    private KeyHoldDetector keyHandler;
    /**
     * Action of the last centre-key event seen by dispatchKeyEvent, starting as ACTION_UP.
     */
    private int lastKeyAction = KeyEvent.ACTION_UP;

    public HorizontalLeanbackRecyclerView(Context context) {
        this(context, null);
    }
    public HorizontalLeanbackRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    public HorizontalLeanbackRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setAnimation(null);
        setItemAnimator(null);
        setHasFixedSize(true);
        // Children never take focus; the adapter marks the selected item instead.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        keyHandler = new KeyHoldDetector();

        setWindowAlignment(WINDOW_ALIGN_LOW_EDGE);
        // Keeps the selected item at a fixed offset from the start edge: 18 percent on Android TV
        // and 17 percent elsewhere.
        setWindowAlignmentOffsetPercent(UiHelper.isAndroidTvMode(getContext()) ? 18 : 17);
        // setLayoutManager is overridden, so this call also records the manager and sets the
        // horizontal keys.
        if(!UiHelper.usesDpadNavigation(getContext())) {
            RecyclerView.LayoutManager lManager = new LinearLayoutManager(getContext());
            ((LinearLayoutManager) lManager).setOrientation(HORIZONTAL);
            this.setLayoutManager(lManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), HORIZONTAL);
            Drawable horizontalDivider = ContextCompat.getDrawable(getContext(), R.drawable.group_item_divider);
            // The divider decoration is added only when the drawable resolves.
            if (horizontalDivider != null) {
                dividerItemDecoration.setDrawable(horizontalDivider);
                addItemDecoration(dividerItemDecoration);
            }
        }
    }

    public void setOnItemLongClickListener(LeanbackRecyclerView.ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    public void setOnItemSelectedListener(LeanbackRecyclerView.ItemSelectedListener listener)
    {
        // Forwarded now if an adapter exists; otherwise setAdapter forwards it later.
        this.itemSelectedListener = listener;
        if ( this.adapter != null )
            this.adapter.setSelectedListener(this.itemSelectedListener);
    }


    public void setOnItemClickListener(LeanbackRecyclerView.ItemClickListener listener)
    {
        this.itemClickListener = listener;
        if ( this.adapter != null )
            this.adapter.setClickListener(this.itemClickListener);
    }

    public void setOnItemOverScrollListener(LeanbackRecyclerView.OverScrollListener listener)
    {
        this.overScrollListener = listener;
    }

    public void setHideSelectionOnFocusLoss(boolean enable)
    {
        hideSelectionOnFocusLoss = enable;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // The adapter hears focus changes only when this is enabled.
        if (hideSelectionOnFocusLoss && adapter != null) {
            if (gainFocus)
                adapter.onFocusGained();
            else
                adapter.onFocusLost();
        }
    }

    private void scrollOrSelectPosition(int position)
    {
        // Without a recorded layout manager the grid selects the position itself; with one, the
        // manager only scrolls the position into view.
        if ( layoutManager == null )
        {
            setSelectedPosition(position);
            return;
        }

        layoutManager.scrollToPosition(position);
    }


    public final void selectNext()
    {
        if ( adapter == null )
            return;

        // The adapter moves first, then the view scrolls to the new position, then the highlight
        // is made visible.
        adapter.moveNext();
        scrollOrSelectPosition(adapter.getSelectedPosition());
        adapter.setSelectionVisible(true);
    }


    public final void selectPrevious()
    {
        if ( adapter == null )
            return;

        adapter.movePrevious();
        scrollOrSelectPosition(adapter.getSelectedPosition());
        adapter.setSelectionVisible(true);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout)
    {
        super.setLayoutManager(layout);

        if ( layout == null )
            return;

        this.layoutManager = layout;

        if ( this.layoutManager instanceof LinearLayoutManager )
        {
            int orientation = ((LinearLayoutManager)this.layoutManager).getOrientation();

            if ( orientation == RecyclerView.VERTICAL )
            {
                this.forwardKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                this.backwardKeyCode = KeyEvent.KEYCODE_DPAD_UP;
            }
            else
            {
                this.forwardKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                this.backwardKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        super.setAdapter(adapter);

        // A non-selectable adapter leaves the previous one stored in this.adapter.
        if ( !(adapter instanceof LeanbackRecyclerView.SelectableAdapter) )
            return;

        this.adapter = (LeanbackRecyclerView.SelectableAdapter)adapter;
        this.adapter.setSelectedListener(this.itemSelectedListener);
        this.adapter.setClickListener(this.itemClickListener);
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews)
    {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);

        if ( !(adapter instanceof LeanbackRecyclerView.SelectableAdapter) )
            return;

        this.adapter = (LeanbackRecyclerView.SelectableAdapter)adapter;
        this.adapter.setSelectedListener(this.itemSelectedListener);
        this.adapter.setClickListener(this.itemClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the centre key takes the long-press path; every other key is dispatched normally.
        if(event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER){
            return super.dispatchKeyEvent(event);
        }
        // An ACTION_UP that follows another ACTION_UP passes straight through
        if(event.getAction() == lastKeyAction && lastKeyAction == KeyEvent.ACTION_UP){
            return super.dispatchKeyEvent(event);
        }else{
            lastKeyAction = event.getAction();
        }
        // The hold detector is used only when both a long-click listener and an adapter are
        // present.
        if(itemLongClickListener != null && adapter != null && keyHandler != null) {
            if (keyHandler.isKeyCode(event.getKeyCode())) {
                // if long press is just fired
                Boolean isKeyDownEvent = keyHandler.onKeyEvent(event);
                // A null result means the hold has just reached long-press.
                if (isKeyDownEvent == null) {
                    itemLongClickListener.onItemLongClick(null, adapter.getSelectedPosition());
                    return true;
                }

                // true marks a key-down that is held back while the detector waits to see whether
                // it becomes a hold.
                if (isKeyDownEvent) {
                    return true;
                }
                // A release after a short press becomes a click on the adapter's selected
                // position, with a null view.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(null, adapter.getSelectedPosition());
                    }

                }
                // Every centre event handled here is consumed, so onKeyDown does not see it.
                return true;
            }
        }

        if(keyHandler != null) {
            // Hold tracking is cleared whenever the detector path is not taken.
            keyHandler.reset();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Without a selectable adapter, keys behave as in a normal grid.
        if ( adapter == null )
            return super.onKeyDown(keyCode, event);

        if (keyCode == forwardKeyCode)
        {
            // At the last item the key is reported and consumed instead of moving; with no
            // listener, selectNext runs even at the end and the adapter decides what that does.
            if ( overScrollListener != null && adapter.isAtEnd() )
            {
                overScrollListener.onOverScrollForward(false);
                return true;
            }

            selectNext();


            return true;
        }

        if (keyCode == backwardKeyCode)
        {
            if ( overScrollListener != null && adapter.isAtStart() )
            {
                overScrollListener.onOverScrollBackward(false);
                return true;
            }

            selectPrevious();

            return true;
        }

        // The centre key reaches here only when no long-click listener is set; with one,
        // dispatchKeyEvent has already handled it.
        if ( keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER )
        {
            if ( itemClickListener != null )
                itemClickListener.onClick(null, adapter.getSelectedPosition());

            // Consumed even when no click listener is set.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the adapter's position and highlight visibility, then brings the position on screen the
     * same way scrollOrSelectPosition does; does nothing without a selectable adapter.
     */
    public void setSelectedPosition(int position, boolean selectionVisible)
    {
        if ( adapter == null )
            return;

        adapter.setPosition(position);
        adapter.setSelectionVisible(selectionVisible);

        if ( layoutManager == null )
        {
            setSelectedPosition(position);
            return;
        }

        layoutManager.scrollToPosition(position);
    }
}

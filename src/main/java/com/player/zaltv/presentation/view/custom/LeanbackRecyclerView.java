/*
 * A VerticalGridView whose selection lives in a SelectableAdapter: children cannot take focus, and
 * up/down (or left/right for a horizontal LinearLayoutManager) move the adapter's position and
 * then scroll to it. When centre alignment is on, scrolling puts the selected item near the
 * middle, using an offset that onSizeChanged derives from the view size and the item size. At
 * either end an over-scroll listener can take the key. When a long-click listener is set, key
 * events claimed by a KeyHoldDetector become long clicks on hold and clicks on short press. It
 * also declares the adapter and listener interfaces that HorizontalLeanbackRecyclerView uses.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.player.zaltv.util.KeyHoldDetector;

public class LeanbackRecyclerView extends VerticalGridView
{
    private ItemClickListener itemClickListener;

    private ItemSelectedListener itemSelectedListener;
    private ItemLongClickListener itemLongClickListener;
    private OverScrollListener overScrollListener;

    /**
     * Guards initialize so that setup runs once per instance.
     */
    private boolean initialized = false;
    private boolean hideSelectionOnFocusLoss = false;
    private boolean alignItemCenter = false;
    /**
     * Item height or width in pixels; 0 means unknown, and onSizeChanged then reads it from the
     * first child.
     */
    private int itemSize = 0;
    /**
     * alignOffset is the pixel offset passed to scrollToPositionWithOffset; both values come from
     * onSizeChanged or from the deprecated setter.
     */
    private int alignOffset, centerIndex = 0;

    private SelectableAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;

    private int forwardKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
    private int backwardKeyCode = KeyEvent.KEYCODE_DPAD_UP;
    private KeyHoldDetector keyHandler;
    private int lastKeyAction = KeyEvent.ACTION_UP;

    public LeanbackRecyclerView(Context context)
    {
        super(context);
        initialize();
    }

    public LeanbackRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public LeanbackRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    public void setOnItemSelectedListener(ItemSelectedListener listener)
    {
        this.itemSelectedListener = listener;
        if ( this.adapter != null )
            this.adapter.setSelectedListener(this.itemSelectedListener);
    }


    public void setOnItemClickListener(ItemClickListener listener)
    {
        this.itemClickListener = listener;
        if ( this.adapter != null )
            this.adapter.setClickListener(this.itemClickListener);
    }

    public void setOnItemOverScrollListener(OverScrollListener listener)
    {
        this.overScrollListener = listener;
    }

    public void setHideSelectionOnFocusLoss(boolean enable)
    {
        this.hideSelectionOnFocusLoss = enable;
    }

    public void setShouldAlignCenter(boolean shouldAlignCenter) {
    }

    /**
     * Sets offset and index directly; onSizeChanged can overwrite them when centre alignment is on
     * and an item size is available.
     */
    @Deprecated
    public void setAlignItemCenter(boolean isAlignItemCenter, int alignItemCenterOffset, int numOfVisibleChild)
    {
        this.alignItemCenter = isAlignItemCenter;
        this.alignOffset = alignItemCenterOffset;
        this.centerIndex = numOfVisibleChild;
    }

    /**
     * A size of 0 lets onSizeChanged take the size from the first laid-out child.
     */
    public void setAlignItemCenter(boolean isAlignItemCenter, int ItemSize) {
        this.alignItemCenter = isAlignItemCenter;
        this.itemSize = ItemSize;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a LinearLayoutManager gets new centre values; other managers keep the previous
        // ones.
        if ( alignItemCenter && this.layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager)this.layoutManager).getOrientation();
            if (orientation == RecyclerView.VERTICAL) {
                // The first child's size is read only when no size was given, and it stays cached
                // afterwards.
                if (itemSize == 0 && getChildCount() > 0) {
                    View child = getChildAt(0);
                    if (child != null) {
                        this.itemSize = child.getHeight();
                    }
                }

                // Without an item size there is nothing to centre on, and the division below would
                // be by zero.
                if (itemSize == 0)
                    return;

                // Example: height 1000 and item size 120 give round(8.33) = 8 visible items,
                // centerIndex round(4.0) = 4, and alignOffset 4*120-120 = 360 pixels.
                centerIndex = Math.round(Math.round((float) h / itemSize) / 2f);
                alignOffset = centerIndex * itemSize - itemSize;
            }else{
                if (itemSize == 0 && getChildCount() > 0) {
                    View child = getChildAt(0);
                    if (child != null) {
                        this.itemSize = child.getWidth();
                    }
                }

                if (itemSize == 0)
                    return;

                // Same calculation as the vertical branch, using the width and the item width.
                centerIndex = Math.round(Math.round((float) w / itemSize) / 2f);
                alignOffset = centerIndex * itemSize - itemSize;
            }
        }



    }

    private void initialize()
    {
        if ( initialized )
            return;
        initialized = true;

        setAnimation(null);
        setItemAnimator(null);
        setHasFixedSize(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        keyHandler = new KeyHoldDetector();

        setWindowAlignment(WINDOW_ALIGN_LOW_EDGE);
        // Keeps the selected item anchored 38 percent from the top edge.
        setWindowAlignmentOffsetPercent(38);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (hideSelectionOnFocusLoss && adapter != null) {
            if (gainFocus)
                adapter.onFocusGained();
            else
                adapter.onFocusLost();
        }
    }

    public void setSelectedPosition(int position, boolean selectionVisible)
    {
        setSelectedPosition(position, selectionVisible, false);
    }
    /**
     * The adapter is updated first so its highlight matches, then the view scrolls; align uses the
     * centring logic in scrollToAlignedPosition.
     */
    public void setSelectedPosition(int position, boolean selectionVisible, boolean align) {
        if ( adapter == null )
            return;

        adapter.setPosition(position);
        adapter.setSelectionVisible(selectionVisible);
        if(align){
            scrollToAlignedPosition(position);
            return;
        }


        // A plain scroll only brings the item into view and does not centre it.
        layoutManager.scrollToPosition(position);
    }

    private void scrollToAlignedPosition(int position)
    {
        // With no recorded manager, the grid's own setSelectedPosition moves the selection.
        if ( layoutManager == null )
        {
            setSelectedPosition(position);
            return;
        }

        if ( !alignItemCenter )
        {
            layoutManager.scrollToPosition(position);
            return;
        }

        // Puts the item's start alignOffset pixels from the start edge, which with the values from
        // onSizeChanged places it near the middle.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, alignOffset);
            return;
        }

        // Other managers fall back to the grid's selection plus a standard scroll.
        setSelectedPosition(position);
        scrollToPosition(position);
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

        if ( !(adapter instanceof SelectableAdapter) )
            return;

        this.adapter = (SelectableAdapter)adapter;
        this.adapter.setSelectedListener(this.itemSelectedListener);
        this.adapter.setClickListener(this.itemClickListener);
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews)
    {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);

        if ( !(adapter instanceof SelectableAdapter) )
            return;

        this.adapter = (SelectableAdapter)adapter;
        this.adapter.setSelectedListener(this.itemSelectedListener);
        this.adapter.setClickListener(this.itemClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An ACTION_UP that follows another ACTION_UP passes straight through
        if(event.getAction() == lastKeyAction && lastKeyAction == KeyEvent.ACTION_UP){
            return super.dispatchKeyEvent(event);
        }else{
            lastKeyAction = event.getAction();
        }
        // The hold detector sees the event only when a long-click listener and an adapter are both
        // set; the detector decides which key codes it claims.
        if(itemLongClickListener != null && adapter != null && keyHandler != null) {
            if (keyHandler.isKeyCode(event.getKeyCode())) {
                // if long press is just fired
                Boolean isKeyDownEvent = keyHandler.onKeyEvent(event);
                // A null result means the hold has just reached long-press.
                if (isKeyDownEvent == null) {
                    itemLongClickListener.onItemLongClick(null, adapter.getSelectedPosition());
                    return true;
                }

                // A tracked key-down is held back until either the release or the hold decides
                // what it is.
                if (isKeyDownEvent) {
                    return true;
                }
                // A release after a short press becomes a click at the selected position, with a
                // null view.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(null, adapter.getSelectedPosition());
                    }

                }
                // Consumed so that onKeyDown does not handle the same key again.
                return true;
            }
        }
        // Hold tracking is cleared whenever the detector path is not taken.
        if(keyHandler != null) {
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
            // At the last item the key is reported and consumed; with no listener, moveNext runs
            // even at the end and the adapter decides what that does.
            if ( overScrollListener != null && adapter.isAtEnd() )
            {
                overScrollListener.onOverScrollForward(false);
                return true;
            }

            if ( adapter != null )
            {
                // The adapter moves, the view scrolls (centred when enabled), and then the
                // highlight is shown.
                adapter.moveNext();
                scrollToAlignedPosition(adapter.getSelectedPosition());
                adapter.setSelectionVisible(true);
            }

            return true;
        }

        if (keyCode == backwardKeyCode)
        {
            if ( overScrollListener != null && adapter.isAtStart() )
            {
                overScrollListener.onOverScrollBackward(false);
                return true;
            }
            if ( adapter != null )
            {
                adapter.movePrevious();
                scrollToAlignedPosition(adapter.getSelectedPosition());
                adapter.setSelectionVisible(true);
            }

            return true;
        }

        // The centre key reaches here only when dispatchKeyEvent did not consume it.
        if ( keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
        {
            if ( itemClickListener != null )
                itemClickListener.onClick(null, adapter.getSelectedPosition());

            return true;
        }

        // The A key reports a click with a non-null placeholder view
        if ( keyCode == KeyEvent.KEYCODE_A)
        {

            // Unlike the Enter and centre keys, which pass null, this passes a fresh View.
            if ( itemClickListener != null )
                itemClickListener.onClick(new View(getContext()), adapter.getSelectedPosition());

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The adapter owns the selected index and how it moves; the views call these methods and then
     * scroll to getSelectedPosition.
     */
    public interface SelectableAdapter
    {
        int getSelectedPosition();
        void setSelectedListener(ItemSelectedListener listener);
        void setClickListener(ItemClickListener listener);
        void setSelectionVisible(boolean selectionVisible);

        /**
         * Called by setSelectedPosition before scrolling.
         */
        void setPosition(int position);

        /**
         * Checked before moving, so that the over-scroll listener can take the key at either end.
         */
        boolean isAtStart();
        boolean isAtEnd();

        /**
         * Called only while hideSelectionOnFocusLoss is enabled.
         */
        void onFocusLost();
        void onFocusGained();

        void moveNext();
        void movePrevious();
    }

    public interface ItemLongClickListener
    {
        /**
         * Both recycler views pass a null view.
         */
        void onItemLongClick(View v, int pos);
    }

    public interface ItemClickListener
    {
        void onClick(View v, int pos);
    }


    public interface ItemSelectedListener
    {
        void onItemSelected(int selectedPosition);
    }


    public interface OverScrollListener
    {
        /**
         * Both recycler views pass false.
         */
        void onOverScrollForward(boolean isAtTop);
        void onOverScrollBackward(boolean isAtTop);
    }

}

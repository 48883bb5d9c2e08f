package com.player.zaltv.presentation.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.presentation.view.custom.adapter.SelectableListAdapter;
import com.player.zaltv.util.UiHelper;

import java.util.Objects;

public final class ChannelListAdapter extends SelectableListAdapter {
    /**
     * areItemsTheSame matches channels by number alone, so two entries with the same number count
     * as the same item; areContentsTheSame compares them with equals.
     */
    public static final DiffUtil.ItemCallback<Channel> DIFF_CALLBACK = new DiffUtil.ItemCallback<Channel>() {
        @Override
        public boolean areItemsTheSame(Channel oldItem, Channel newItem) {
            return oldItem.number == newItem.number;
        }

        @Override
        public boolean areContentsTheSame(Channel oldItem, Channel newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };

    private OnItemLoadedListener listener;
    public boolean showNumbers = false;
    private int selectedNumber = 0;
    private int requestedNumber = 0;
    private int pendingPosition = -1;
    private PendingItemObserver observer = new PendingItemObserver();
    private final float scale;

    public ChannelListAdapter(Context context) {
        super(DIFF_CALLBACK);
        // Every text size below is multiplied by this factor: 1.35 on TV, 1 elsewhere.
        scale = UiHelper.isTv(context) ? 1.35f : 1;
    }

    @Override
    public final Object getItem(int i) {
        return getChannel(i);
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        super.onBindViewHolder(holder,position);
        final Channel channel = getChannel(position);
        if (channel == null) return;
        final int length = channel.displayName.length();
        // Shrink the text for long channel names
        if (length > 18){
             // Example with scale 1: a 23-character name gives dif = (8 / 4) * 2 = 4 and size
             // 16sp; a 41-character name gives 7sp, raised to the 12sp floor.
             float dif = ((length - 15f) / 4f) * 2f;
             float size = (20f - dif) * scale;
            size = size > 12f * scale ? size : 12f * scale;
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
            holder.nameView.setText(channel.displayName);
        }else {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f * scale);
            holder.nameView.setText(channel.displayName);
        }
        if (showNumbers) {
            // Numbers below 10 get a leading zero, so 5 shows as "05".
            holder.numberView.setText(channel.number < 10 ? "0" + Integer.toString(channel.number) : Integer.toString(channel.number));
            if (channel.favorite){
                UiHelper.setFavoriteIcon(holder.nameView.getContext(),holder.nameView);
            }else UiHelper.clearFavoriteIcon(holder.nameView.getContext(),holder.nameView);
        } else {
            // Highlight is cleared whenever numbers are hidden, since a reused holder may still
            // carry it from an earlier bind.
            UiHelper.clearFavoriteIcon(holder.nameView.getContext(),holder.nameView);
            holder.numberView.setText("");
        }
        UiHelper.loadChannelLogo(holder.rootView.getContext(), channel, holder.numberView);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);
        viewHolder.itemView.setActivated(true);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        super.onViewDetachedFromWindow(viewHolder);
        // Cancels running animations on the detached row so it does not keep transient state,
        // which would stop RecyclerView from reusing the view.
        cancelAnimations(viewHolder.itemView);
    }

    /**
     * Sets the number of the selected channel, checked by
     * {@link #requestItem(int, int, OnItemLoadedListener)}.
     */
    public final void setSelectedNumber(int number) {
        selectedNumber = number;
    }

    /**
     * Requests the channel at a given position. If it is already loaded and the given number is
     * the selected one, it is passed immediately to the listener. Otherwise, the request is kept
     * and the listener is notified once the channel becomes available.
     *
     * @param position of the requested channel.
     * @param number   that must match the selected number.
     * @param listener that can handle a resultant channel.
     */
    public final void requestItem(int position, int number, OnItemLoadedListener listener) {
        if (listener == null) {
            return;
        }

        final Channel item = getChannel(position);
        // Delivers at once only when the channel is loaded and number equals selectedNumber;
        // otherwise a single request is kept, replacing any earlier listener and position.
        if (item == null || number != selectedNumber) {
            requestedNumber = number;
            pendingPosition = position;
            this.listener = listener;
        } else {
            listener.onItemLoaded(position, item);
        }
    }

    /**
     * Cancels any currently requested channel.
     */
    public final void cancelRequest() {
        // requestedNumber is left unchanged; with listener null, loadPendingItem does nothing.
        listener = null;
        pendingPosition = -1;
    }

    public final void registerDataObserver(PagedList list) {
        super.submitList(list);
        try {
            if (list != null && this.observer != null) {
                list.addWeakCallback(list.snapshot(), this.observer);
                // Tries the pending request right away, in case the channel is already present in
                // the new list.
                this.observer.loadPendingItem();
            }
        } catch (Throwable e) {
        }
    }

    public final Channel getChannel(int position) {
        // Any position outside 0..getItemCount()-1 returns null, so callers must check for null.
        if (position < 0) {
            return null;
        } else if (position > getItemCount() - 1) {
            return null;
        }
        return (Channel) super.getItem(position);
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    private static void cancelAnimations(View view) {
        // Stops at views without transient state; the loop below also ends early once this view no
        // longer has it.
        if (view == null || !view.hasTransientState()) {
            return;
        }

        view.animate().cancel();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            final int childCount = group.getChildCount();
            for (int i = 0; view.hasTransientState() && i < childCount; ++i) {
                cancelAnimations(group.getChildAt(i));
            }
        }
    }

    /**
     * Listener to provide access to the loaded item, if it becomes available later.
     */
    public interface OnItemLoadedListener {
        void onItemLoaded(int position, Channel channel);
    }

    /**
     * Listens for changes of the paged list, so that a pending request can be delivered once the
     * requested channel is available.
     */
    final class PendingItemObserver extends PagedList.Callback {
        /**
         * Loaded pages arrive as changed placeholders or inserted items; both retry the pending
         * request.
         */
        @Override
        public void onChanged(int positionStart, int itemCount) {
            loadPendingItem();
        }

        @Override
        public void onRemoved(int positionStart, int itemCount) {
        }

        @Override
        public void onInserted(int positionStart, int itemCount) {
            loadPendingItem();
        }

        public final void loadPendingItem() {
            if (listener == null) {
                return;
            }
            // Delivers only while the selected number still equals the requested one; a null
            // channel leaves the request pending.
            if (pendingPosition >= 0 && pendingPosition < getItemCount() && selectedNumber == requestedNumber) {
                Channel channel = getChannel(pendingPosition);
                if (channel != null) {
                    listener.onItemLoaded(pendingPosition, channel);
                    // Cleared after delivery so the listener is called once per request.
                    cancelRequest();
                }
            }
        }
    }

    final class ChannelViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView numberView;
        final TextView nameView;

        ChannelViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            numberView = rootView.findViewById(R.id.channelNumber);
            nameView = rootView.findViewById(R.id.channelName);
        }
    }
}

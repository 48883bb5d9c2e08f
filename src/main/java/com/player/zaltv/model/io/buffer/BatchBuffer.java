package com.player.zaltv.model.io.buffer;

import java.util.ArrayList;

/**
 * Accumulates items up to a fixed capacity, then flushes the batch to a listener.
 * @param <E> element type
 */
public final class BatchBuffer<E> {

    private final int capacity;
    private ArrayList<E> items;

    /** Callback invoked when the buffer reaches capacity or is manually flushed. */
    public interface FlushListener<E> {
        void onFlush(ArrayList<E> batch);
    }

    public FlushListener<E> listener;

    /** @param capacity maximum items before an automatic flush */
    public BatchBuffer(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<>(capacity);
    }

    /** Adds an item. Flushes automatically when capacity is reached. */
    public final void add(E item) {

        this.items.add(item);

        // A capacity of zero or less flushes on every add.
        if (this.items.size() >= capacity) {
            flush();
        }
    }

    /** Flushes remaining items to the listener. Safe to call multiple times. */
    public final void flush() {

        // Without a listener, the buffered items are discarded on flush.
        FlushListener<E> flushListener = this.listener;

        if (flushListener != null) {
            // The listener receives the live list, not a copy. It is safe for it to keep the list
            // because a fresh one replaces it below.
            flushListener.onFlush(this.items);
        }

        this.items = new ArrayList<>();
    }
}

package com.player.zaltv.presentation.view.adapter;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

public final class DiffObjectAdapter extends ObjectAdapter {
    /** The AsyncPagedListDiffer that holds the items and reports their changes to this adapter. */
    public final AsyncPagedListDiffer differ;
    private final AsyncPagedListDiffer.PagedListListener<Object> listener;
    private final ListUpdateCallback updateCallback;
    /**
     * diffCallback decides how old and new items are matched by the differ; presenter goes to the
     * superclass.
     */
    public DiffObjectAdapter(DiffUtil.ItemCallback diffCallback, Presenter presenter) {
        super(presenter);
         listener =(previousList, currentList) -> DiffObjectAdapter.this.onCurrentListChanged(previousList, currentList);
          // Forwards each differ notification to a method of this adapter; a move ignores its
          // position and count and reports the whole list as changed.
          updateCallback = new ListUpdateCallback() {
                 @Override
                 public void onMoved(int position, int count) {
                     DiffObjectAdapter.this.notifyChanged();
                 }

                 @Override
                 public void onInserted(int position, int count) {
                     DiffObjectAdapter.this.notifyItemRangeInserted(position, count);
                 }

                 @Override
                 public void onRemoved(int position, int count) {
                     DiffObjectAdapter.this.notifyItemRangeRemoved(position, count);
                 }

                 @Override
                 public void onChanged(int position, int count, Object payload) {
                     DiffObjectAdapter.this.notifyItemRangeChanged(position, count);
                 }
             };
        // Built only after updateCallback and listener are assigned, since the first is passed in
        // here and the second is registered next.
        differ = new AsyncPagedListDiffer<>(updateCallback, new AsyncDifferConfig.Builder(diffCallback).build());
         differ.addPagedListListener(listener);
    }
    /**
     * Count and items both come from the differ, so this adapter holds no list of its own.
     */
    @Override
    public final int size() {
        return differ.getItemCount();
    }
    @Override
    public final Object get(int position) {
        return differ.getItem(position);
    }
    /** Called when the current list is updated; does nothing. */
    private void onCurrentListChanged(PagedList previousList, PagedList currentList) {
    }
}

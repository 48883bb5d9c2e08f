package com.player.zaltv.presentation.view.adapter;

import androidx.leanback.widget.ak;
import androidx.leanback.widget.ba;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

public final class DiffObjectAdapter extends ak {
    /** The AsyncPagedListDiffer that holds the items and reports their changes to this adapter. */
    public final AsyncPagedListDiffer differ;
    private final AsyncPagedListDiffer.PagedListListener<Object> listener;
    private final ListUpdateCallback updateCallback;
    /**
     * diffCallback decides how old and new items are matched by the differ; presenter goes to the
     * superclass.
     */
    public DiffObjectAdapter(DiffUtil.ItemCallback diffCallback, ba presenter) {
        super(presenter);
         listener =(previousList, currentList) -> DiffObjectAdapter.this.onCurrentListChanged(previousList, currentList);
          // Forwards each differ notification to a method of this adapter; c ignores its position
          // and count and calls this.c.a() instead.
          updateCallback = new ListUpdateCallback() {
                 @Override
                 public void c(int position, int count) {
                     DiffObjectAdapter.this.c.a();
                 }

                 @Override
                 public void a(int position, int count) {
                     DiffObjectAdapter.this.b(position, count);
                 }

                 @Override
                 public void b(int position, int count) {
                     DiffObjectAdapter.this.c(position, count);
                 }

                 @Override
                 public void onChanged(int position, int count, Object payload) {
                     DiffObjectAdapter.this.a(position, count);
                 }
             };
        // Built only after updateCallback and listener are assigned, since the first is passed in
        // here and the second is registered next.
        differ = new AsyncPagedListDiffer<>(updateCallback, new AsyncDifferConfig.Builder(diffCallback).build());
         differ.a(listener);
    }
    /**
     * Count and items both come from the differ, so this adapter holds no list of its own.
     */
    @Override
    public final int c() {
        return differ.getItemCount();
    }
    @Override
    public final Object a(int position) {
        return differ.getItem(position);
    }
    /** Called when the current list is updated; does nothing. */
    private void onCurrentListChanged(PagedList previousList, PagedList currentList) {
    }
}

/*
 * Gives the same single-item selection as SelectableAdapter to a PagedListAdapter, whose items
 * come from submitted paged lists compared with the given DiffUtil callback. All selection calls
 * forward to one SelectionDelegate. Holders are registered with the delegate on creation and given
 * selected state and click handling on bind. Clamping in the delegate uses this adapter's
 * getItemCount, which is the size of the current list.
 */
package com.player.zaltv.presentation.view.custom.adapter;

import android.view.ViewGroup;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

public abstract class SelectableListAdapter<T, VH extends RecyclerView.ViewHolder>
      extends PagedListAdapter<T, VH>
      implements LeanbackRecyclerView.SelectableAdapter {

   private boolean initialized = false;

   /**
    * Not final, so assigning a new delegate discards the listeners and the position held by the
    * old one, and holders created earlier stay registered only with the old one.
    */
   public SelectionDelegate<VH> selection;

   protected SelectableListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
      super(diffCallback);
      // Field initializers run only after super(diffCallback) returns, so initialized is false
      // here and each instance gets its own delegate before any adapter callback.
      if (!initialized) {
         initialized = true;
         this.selection = new SelectionDelegate<>(this);
      }
   }

   /**
    * No viewType is passed, so a subclass builds one kind of holder for every row.
    */
   protected abstract VH createViewHolder(ViewGroup parent);

   @Override
   public final void setClickListener(LeanbackRecyclerView.ItemClickListener clickListener) {
      selection.itemClickListener = clickListener;
   }

   @Override
   public final void setSelectedListener(LeanbackRecyclerView.ItemSelectedListener selectedListener) {
      selection.itemSelectedListener = selectedListener;
   }

   @Override
   public final int getSelectedPosition() {
      return selection.selectedPosition;
   }

   @Override
   public final void setPosition(int position) {
      selection.setPosition(position);
   }

   @Override
   public final void onFocusLost() {
      selection.onFocusLost();
   }

   @Override
   public final void onFocusGained() {
      selection.onFocusGained();
   }

   @Override
   public final void moveNext() {
      selection.moveNext();
   }

   @Override
   public final void movePrevious() {
      selection.movePrevious();
   }

   @Override
   public final boolean isAtStart() {
      return selection.isAtStart();
   }

   @Override
   public final boolean isAtEnd() {
      return selection.isAtEnd();
   }

   @Override
   public final void setSelectionVisible(boolean show) {
      selection.setSelectionVisible(show);
   }

   @Override
   public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
      final VH vh = createViewHolder(parent);
      selection.trackViewHolder(vh);
      return vh;
   }

   @Override
   public void onBindViewHolder(VH holder, int position) {
      selection.bind(holder,position);
   }
}

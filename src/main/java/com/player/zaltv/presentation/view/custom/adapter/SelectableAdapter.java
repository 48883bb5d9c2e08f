/*
 * Gives a RecyclerView adapter keyboard-style single selection by forwarding every selection call
 * to one SelectionDelegate that it owns. Subclasses supply only createViewHolder.
 * onCreateViewHolder registers each new holder with the delegate so later selection changes can
 * repaint it. onBindViewHolder lets the delegate set the holder's selected state and click
 * handling.
 */
package com.player.zaltv.presentation.view.custom.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
      implements LeanbackRecyclerView.SelectableAdapter {

   /**
    * Built with this adapter so the delegate can read getItemCount when it clamps positions.
    */
   public final SelectionDelegate<VH> selection = new SelectionDelegate<>(this);

   protected SelectableAdapter() {
   }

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
   public final void setSelectionVisible(boolean show) {
      selection.setSelectionVisible(show);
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
   public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
      final VH vh = createViewHolder(parent);
      // Registering before returning puts every holder this adapter creates into the delegate's
      // set, so setSelectionVisible reaches it.
      selection.trackViewHolder(vh);
      return vh;
   }

   @Override
   public void onBindViewHolder(VH holder, int position) {
      selection.bind(holder,position);
   }
}

/*
 * Holds one selected position for an adapter and reflects it in each item view's selected state.
 * Moves and setPosition only change the number and touch no views. A caller must then call
 * setSelectionVisible, which walks the weakly held set of created holders and marks only the one
 * at the selected layout position. Losing focus hides every highlight until focus returns. Binding
 * repaints a single holder and installs a click handler that moves the selection to the clicked
 * row.
 */
package com.player.zaltv.presentation.view.custom.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class SelectionDelegate<VH extends RecyclerView.ViewHolder> implements LeanbackRecyclerView.SelectableAdapter{

   private final RecyclerView.Adapter adapter;
   LeanbackRecyclerView.ItemSelectedListener itemSelectedListener;
   LeanbackRecyclerView.ItemClickListener itemClickListener;
   public int selectedPosition = 0;
   private int previousPosition = 0;
   private boolean selectionHidden = false;

   /**
    * Weak keys let holders that RecyclerView discards be garbage collected without being removed
    * from the set.
    */
   public Set<RecyclerView.ViewHolder> viewHolders = Collections.newSetFromMap(new WeakHashMap<RecyclerView.ViewHolder, Boolean>());

   SelectionDelegate(RecyclerView.Adapter<VH> adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void setClickListener(LeanbackRecyclerView.ItemClickListener clickListener) {
      this.itemClickListener = clickListener;
   }

   @Override
   public final void setSelectedListener(LeanbackRecyclerView.ItemSelectedListener selectedListener) {
      this.itemSelectedListener = selectedListener;
   }

   @Override
   public final int getSelectedPosition() {
      return selectedPosition;
   }

   @Override
   public final void setPosition(int position) {
      // For example, with 5 items setPosition(9) gives 4 and setPosition(-2) gives 0. On an empty
      // adapter a non-negative position gives -1, which isAtEnd reports as the end.
      this.selectedPosition = position < 0 ? 0 : Math.min(position, adapter.getItemCount() - 1);
   }

   @Override
   public final void onFocusLost() {
      selectionHidden = true;
      // selectionHidden is set first, so the repaint clears the highlight on every tracked view.
      setSelectionVisible(false);
   }

   @Override
   public final void onFocusGained() {
      selectionHidden = false;
      // The repaint highlights the selected holder again but does not notify the selected
      // listener.
      setSelectionVisible(false);
   }

   @Override
   public final void moveNext() {
      previousPosition = selectedPosition;
      // The position stays on the last item: with 5 items, a position of 4 stays 4.
      selectedPosition = Math.min(selectedPosition + 1, adapter.getItemCount() - 1);
   }

   @Override
   public final void movePrevious() {
      previousPosition = selectedPosition;
      selectedPosition = Math.max(selectedPosition - 1, 0);
   }

   @Override
   public final boolean isAtStart() {
      return selectedPosition == 0;
   }

   @Override
   public final boolean isAtEnd() {
      final int numItems = adapter.getItemCount();
      return selectedPosition == numItems - 1;
   }

   @Override
   public final void setSelectionVisible(boolean scrollToIt) {
      // The argument decides only whether the listener is told; views are repainted either way.
      if (scrollToIt && itemSelectedListener != null)
         itemSelectedListener.onItemSelected(selectedPosition);

      for (RecyclerView.ViewHolder vh : viewHolders) {
         // An exception from one holder is swallowed, so the remaining holders are still updated.
         try {
            final boolean selected = !selectionHidden && vh.getLayoutPosition() == selectedPosition;
            vh.itemView.setSelected(selected);
         } catch (Exception ignored) {
         }
      }
   }

   public final void bind(VH holder, int position) {
      final boolean selected = !selectionHidden && position == selectedPosition;
      holder.itemView.setSelected(selected);

      // The lambda captures the position given at bind time, and each bind replaces the previous
      // listener on that view.
      holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
   }

   private void onItemClicked(int position, View view) {
      // A click on an unselected row, or on any row while the selection is hidden, moves the
      // selection there and notifies the selected listener. A click on the row that is already
      // selected only forwards the click.
      final boolean selected = !selectionHidden && position == selectedPosition;
      if (!selected) {
         setPosition(position);
         setSelectionVisible(true);
      }
      if (itemClickListener != null)
         itemClickListener.onClick(view, position);
   }

   public final void trackViewHolder(RecyclerView.ViewHolder viewHolder) {
      viewHolders.add(viewHolder);
   }
}

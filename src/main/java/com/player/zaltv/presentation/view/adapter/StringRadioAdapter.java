/*
 * Shows a list of strings as radio buttons from an AsyncListDiffer. Callers submit lists to the
 * differ, and selectedValue decides which rows are checked. A row reflects the selection only when
 * it is bound. Changing selectedValue alone does not notify the adapter, so rows already on screen
 * keep their checked state until they are bound again.
 */
package com.player.zaltv.presentation.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioButton;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.adapter.SelectableAdapter;

import java.util.Objects;

public final class StringRadioAdapter extends SelectableAdapter {

    /**
     * Starts as "", so before any assignment only an empty string entry would be checked.
     */
    public String selectedValue = "";

    /**
     * areItemsTheSame matches entries by string equality; areContentsTheSame returns true for every
     * pair regardless of content.
     */
    private static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(String oldItem, String newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(String oldItem, String newItem) {
            return true;
        }
    };
    /**
     * Declared after DIFF_CALLBACK; its current list supplies both the item count and the strings
     * that are bound.
     */
    public final AsyncListDiffer<String> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // radio_item must inflate to a RadioButton, because binding casts the row to Checkable and
        // to RadioButton.
        final RadioButton radioButton = (RadioButton) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_item, parent, false);
        return new RadioViewHolder(radioButton);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RadioViewHolder holder = (RadioViewHolder) viewHolder;
        super.onBindViewHolder(holder,position);
        final String item = differ.getCurrentList().get(position);
        // A null entry returns early, so a recycled row keeps its previous text and checked state.
        if (item == null) return;
        holder.itemView.setTag(item);
        // Every entry equal to selectedValue is checked, so duplicate strings are checked
        // together.
        if (TextUtils.equals(item, selectedValue)) {
            ((Checkable) holder.itemView).setChecked(true);
        } else {
            ((Checkable) holder.itemView).setChecked(false);
        }
        ((RadioButton) holder.itemView).setText(item);
    }
    @Override
    public final int getItemCount() {
        return differ.getCurrentList().size();
    }
    final class RadioViewHolder extends RecyclerView.ViewHolder {
        RadioViewHolder(View itemView) {
            super(itemView);
        }
    }
}

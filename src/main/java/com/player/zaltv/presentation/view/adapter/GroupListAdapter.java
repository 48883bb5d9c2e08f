/*
 * Shows a list of group names, one row per string, from an AsyncListDiffer. The rows come from
 * group_item. Callers change the rows by submitting a new list to the differ, which computes the
 * changes and notifies this adapter. getItemCount, binding and getItem all read the differ's
 * current list.
 */
package com.player.zaltv.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.adapter.SelectableAdapter;

import java.util.Objects;

public final class GroupListAdapter extends SelectableAdapter {
    /**
     * Created in the field initializer, so it is tied to this adapter from the start; item count
     * and binding both read differ.getCurrentList().
     */
    public final AsyncListDiffer<String> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);



    /**
     * areItemsTheSame matches entries by null-safe string equality; areContentsTheSame returns true
     * for every pair, whatever the content.
     */
    private static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(String oldItem, String newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(String oldItem, String newItem) {
            // A string that is in both the old and new lists therefore gets no change
            // notification, and its row is not bound again.
            return true;
        }
    };

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
        return new GroupViewHolder(view);
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        super.onBindViewHolder(holder,position);
        // position comes from RecyclerView and is within the current list's size.
        final String category = differ.getCurrentList().get(position);
        // A null entry returns before the tag and text are set, so the row keeps whatever it
        // showed before.
        if (category == null) return;
        // The tag holds the group string itself.
        holder.itemView.setTag(category);
        holder.label.setText(category);
    }
    //获取
    public final String getItem(int position) {
        // Outside 0 to size minus 1 this returns "". For example, with three groups, positions -1
        // and 3 both give "".
        if (position >= 0 && position < getItemCount()) {
            return differ.getCurrentList().get(position);
        }
        return "";
    }
    @Override
    public final int getItemCount() {
        return differ.getCurrentList().size();
    }
    final class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        GroupViewHolder(View itemView) {
            super(itemView);
            // Found once per holder and reused on every bind.
            label = itemView.findViewById(R.id.label);
        }
    }
}

/*
 * Builds a fixed list of six date choices and shows each as a radio button. The constructor
 * creates every entry once and nothing else changes the list. The first entry is the exact
 * fromMillis time, and the next five are the following calendar days from tomorrow. At bind time a
 * row is checked when its label equals the value passed to the constructor.
 */
package com.player.zaltv.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.startup.ProgramTimeline;
import com.player.zaltv.presentation.view.custom.adapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public final class DateRadioAdapter extends SelectableAdapter {
    private String selectedValue = "";
    /**
     * Filled only by the constructor; getItemCount and binding both read it.
     */
    public final ArrayList<DateItem> items;
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DateViewHolder holder = (DateViewHolder) viewHolder;
        super.onBindViewHolder(holder,position);
        final DateItem item = items.get(position);
        if (item == null) return;
        holder.itemView.setTag(item);
        // Matching is by label text, not by time, so every entry whose label equals selectedValue
        // is checked.
        if (Objects.equals(item.label, selectedValue)) {
            ((Checkable) holder.itemView).setChecked(true);
        } else {
            ((Checkable) holder.itemView).setChecked(false);
        }
        ((RadioButton) holder.itemView).setText(item.label);
    }
    public DateRadioAdapter(long fromMillis, String value) {
        long fixedTime = 0;
        DateItem item;
        final Calendar calendar = Calendar.getInstance();
        // Moves the calendar to midnight of the current day, keeping the date, so the days added
        // below start at midnight.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        fixedTime = calendar.getTime().getTime();

        item = new DateItem();
        item.label = ProgramTimeline.formatDay(new Date(fromMillis));
        item.timeMillis = fromMillis;
        selectedValue = value;
        items = new ArrayList<>();
            items.add(item);
        // Adds today plus one through today plus five days, one calendar day apart, so items always
        // holds six entries.
        for (int i = 0; i < 5; ++i) {
            // The first pass goes from today to tomorrow, so today itself is never added by the
            // loop.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            fixedTime = calendar.getTimeInMillis();
            item = new DateItem();
            item.label = ProgramTimeline.formatDay(new Date(fixedTime));
            item.timeMillis = fixedTime;
            items.add(item);
        }
    }
    @Override
    public final int getItemCount() {
        return items.size();
    }
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // radio_item must inflate to a RadioButton, because binding casts the row to Checkable and
        // to RadioButton.
        final RadioButton radioButton = (RadioButton) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_item, parent, false);
        return new DateViewHolder(radioButton);
    }

    public final class DateViewHolder extends RecyclerView.ViewHolder {
        DateViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * timeMillis is fromMillis for the first entry and a day-start time for the others; label is
     * what binding displays and compares.
     */
    public static final class DateItem {
        public String label;
        public long timeMillis;
    }
}

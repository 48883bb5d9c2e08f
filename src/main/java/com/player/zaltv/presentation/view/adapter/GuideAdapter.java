/*
 * Builds the rows of a program guide. Each ChannelGuide item becomes a row with a logo, a channel
 * name and a GuideView of ProgramView cells. Each cell's width is its airtime inside a time
 * window, scaled at half the viewport width per hour. moveSelection moves the highlighted cell
 * within selected rows, and at either end it asks the increment or decrement listener to shift the
 * timeline. refreshPrograms rebuilds the cells of selected rows from their cached programs, for
 * example after the window bounds change. The four public listeners are copied into each row
 * holder when it is created, so they must be assigned before rows are inflated.
 */
package com.player.zaltv.presentation.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.database.channel.ChannelGuide;
import com.player.zaltv.model.io.models.database.channel.ProgramBase;
import com.player.zaltv.model.io.models.database.channel.ProgramEntry;
import com.player.zaltv.presentation.view.custom.GuideRow;
import com.player.zaltv.presentation.view.custom.GuideView;
import com.player.zaltv.presentation.view.custom.ProgramView;
import com.player.zaltv.presentation.view.custom.adapter.SelectableListAdapter;
import com.player.zaltv.util.UiHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class GuideAdapter extends SelectableListAdapter {
    /**
     * These listener fields are read only in the GuideRowHolder constructor. Reassigning them
     * later does not reach holders that already exist.
     */
    public GuideView.IncrementListener incrementListener;
    public GuideView.DecrementListener decrementListener;
    public GuideView.ProgramClickListener programClickListener;
    public GuideView.ProgramSelectedListener programSelectedListener;
    public int selectedRow = 0;

    /**
     * Extra pixels added to each program cell's second width.
     */
    private static final int PADDING_EDGE = 30;

    private final int rowHeight;
    private final int activeColor;
    private final Drawable rowBackground;
    private final int textSize;
    private final int paddingHorizontal;
    private final int spacing;
    private RecyclerView recyclerView;
    private final int viewportWidth;
    /**
     * Window bounds in epoch milliseconds, converted from the seconds passed to setStartSeconds
     * and setEndSeconds.
     */
    private long windowEndMillis = 0;
    private long windowStartMillis = 0;
    /**
     * Integer scale factor: a 1920 px viewport gives 960 px per hour, so the viewport spans two
     * hours of the guide.
     */
    private final int pixelsPerHour;
    private long startTime = 0;
    private int progressColor = 0;
    private int progressHeightPadding = 0;
    private int durationWidthOffset = 0;

    /**
     * start and end are in seconds, and the window setters multiply them by 1000.
     */
    public GuideAdapter(int viewportWidth, long start, long end, Context context) {
        super(DIFF_CALLBACK);
        this.viewportWidth = viewportWidth;
        setStartSeconds(start);
        setEndSeconds(end);
        startTime = start;
        pixelsPerHour = viewportWidth / 2;
        rowHeight = context.getResources().getDimensionPixelSize(R.dimen.guide_channel_row_height);
        activeColor = context.getResources().getColor(R.color.active);
        progressColor = context.getResources().getColor(R.color.program_progress_color);
        // A template drawable. bindPrograms gives each cell its own instance from its constant
        // state instead of sharing this one between views.
        rowBackground = context.getResources().getDrawable(R.drawable.epg_guide_item);
        progressHeightPadding = context.getResources().getDimensionPixelOffset(R.dimen.program_selector_border);
        durationWidthOffset = context.getResources().getDimensionPixelOffset(R.dimen.program_duration_width_offset);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.guide_row_text_size);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.guide_spacing);
        paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.guide_row_padding_horizontal);
    }

    /**
     * areItemsTheSame matches rows by channel id alone; areContentsTheSame compares whole
     * ChannelGuide objects with equals.
     */
    private static final DiffUtil.ItemCallback<ChannelGuide> DIFF_CALLBACK = new DiffUtil.ItemCallback<ChannelGuide>() {
        @Override
        public final boolean areItemsTheSame(ChannelGuide oldChannelGuide, ChannelGuide newChannelGuide) {
            return oldChannelGuide.channel.id == newChannelGuide.channel.id;
        }

        @Override
        public final boolean areContentsTheSame(ChannelGuide oldChannelGuide, ChannelGuide newChannelGuide) {
            return Objects.equals(oldChannelGuide, newChannelGuide);
        }
    };

    /**
     * Acts only on holders in the current selection whose GuideView has parentSelected set.
     * DECREMENT and INCREMENT mirror each other: at the first or last cell the listener shifts the
     * timeline with the selected view. Otherwise the selection moves to the neighbouring cell, and
     * if there is no neighbour the listener is called with null. Any other direction value does
     * nothing.
     */
    public final void moveSelection(int direction) {
        // Nothing happens before the adapter is attached or while no rows are laid out.
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return;
        }
        Set<RecyclerView.ViewHolder> selectedViewHolders = selection.viewHolders;
        if (selectedViewHolders == null) return;
        for (RecyclerView.ViewHolder viewHolder : selectedViewHolders) {
            GuideRowHolder holder = (GuideRowHolder) viewHolder;
            if (holder.programsView.parentSelected) {
                if (direction == Direction.DECREMENT) {
                    GuideView programsView = holder.programsView;
                    if (programsView.selectedView != null && programsView.decrementListener != null
                            && programsView.indexOfChild(programsView.selectedView) == 0) {
                        // first program is selected: move the timeline back
                        programsView.decrementListener.OnDecrementTimeline(programsView, programsView.selectedView);
                        // The timeline listener handles this row, so the neighbouring-cell logic
                        // below is skipped.
                        continue;
                    }
                    View previousView = programsView.getPreviousChild(programsView.selectedView);
                    if (previousView != null) {
                        programsView.setSelectedView(previousView);
                        continue;
                    }
                    // With no earlier cell to move to, the timeline is shifted back with a null
                    // view, if a listener is set.
                    if (programsView.decrementListener != null) {
                        programsView.decrementListener.OnDecrementTimeline(programsView, null);
                    }
                    continue;
                }
                if (direction == Direction.INCREMENT) {
                    GuideView programsView = holder.programsView;
                    if (programsView.selectedView != null && programsView.incrementListener != null
                            && programsView.indexOfChild(programsView.selectedView) == programsView.getChildCount() - 1) {
                        // last program is selected: move the timeline forward
                        programsView.incrementListener.onIncrementTimeline(programsView, programsView.selectedView);
                        continue;
                    }
                    // Mirrors the decrement path: first try the next cell, then fall back to the
                    // increment listener with null.
                    View nextView = programsView.getNextChild(programsView.selectedView);
                    if (nextView != null) {
                        programsView.setSelectedView(nextView);
                        continue;
                    }
                    if (programsView.incrementListener != null) {
                        programsView.incrementListener.onIncrementTimeline(programsView, null);
                    }
                }
            }
        }
    }

    /**
     * Re-runs bindPrograms on each selected holder with its cached list, so the current window
     * bounds take effect. Direction then decides which cell becomes selected, as bindPrograms
     * describes.
     */
    public final void refreshPrograms(int direction) {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return;
        }
        Set<RecyclerView.ViewHolder> selectedViewHolders = selection.viewHolders;
        if (selectedViewHolders == null) return;
        for (RecyclerView.ViewHolder viewHolder : selectedViewHolders) {
            GuideRowHolder holder = (GuideRowHolder) viewHolder;
            // Holders that were never bound to a loaded item have no cached programs and are left
            // alone.
            if (holder.programs != null) {
                holder.bindPrograms(holder.programs, direction);
            }
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that moveSelection and refreshPrograms can check whether any rows are laid out.
        this.recyclerView = recyclerView;
    }

    /**
     * Takes seconds: 3600 becomes 3,600,000 ms.
     */
    public final void setStartSeconds(long seconds) {
        windowStartMillis = seconds * 1000L;
    }

    /**
     * Also takes seconds, so the same conversion as setStartSeconds applies.
     */
    public final void setEndSeconds(long seconds) {
        windowEndMillis = seconds * 1000L;
    }

    /**
     * Out-of-range positions return null instead of throwing. getItem may also return null for a
     * position that is not loaded yet.
     */
    public final ChannelGuide getProgram(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return (ChannelGuide) getItem(position);
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_row, parent, false);
        return new GuideRowHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GuideRowHolder guideRowHolder = (GuideRowHolder) holder;
        // The superclass bind runs before the null check, so it also runs for positions with no
        // item.
        super.onBindViewHolder(guideRowHolder, position);
        ChannelGuide channelGuide = (ChannelGuide) getItem(position);
        // With no item, the row's views keep whatever they showed before.
        if (channelGuide == null) return;
        guideRowHolder.programs = channelGuide.programs;
        guideRowHolder.channelName.setText(channelGuide.channel.displayName);
        // Cancels any pending image load into this recycled view, so an older channel's logo
        // cannot land after the new one is requested.
        Glide.clear(guideRowHolder.logo);

        UiHelper.loadImageOrPlaceholder(guideRowHolder.programsView.getContext(), guideRowHolder.logo, channelGuide.channel.logo, guideRowHolder.channelName);
        guideRowHolder.bindPrograms(channelGuide.programs, Direction.NONE);
    }

    /**
     * The empty body also means the superclass's detach handling is not invoked.
     */
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // no op
    }

    /**
     * Tells bindPrograms which cell to select afterwards: INCREMENT the last cell, DECREMENT the
     * first, NONE no change.
     */
    public static final class Direction {
        public static final int INCREMENT = 1;
        public static final int DECREMENT = 2;
        public static final int NONE = 3;

        protected Direction() {
        }
    }


    public final class GuideRowHolder extends RecyclerView.ViewHolder {
        List<ProgramEntry> programs;
        final GuideView programsView;
        final ImageView logo;
        final TextView channelName;
        /**
         * Counts the cells placed from real programs during the current bindPrograms call. Zero
         * triggers the placeholder cell.
         */
        private int programCount = 0;

        GuideRowHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.epg_channel_logo);
            programsView = itemView.findViewById(R.id.epg_programs_view);
            channelName = itemView.findViewById(R.id.epg_channel_name);
            // The adapter's listener fields are copied here, so their values at holder creation
            // are the ones this row keeps.
            programsView.setProgramSelectedListener(programSelectedListener);
            programsView.setIncrementListener(incrementListener);
            programsView.setDecrementListener(decrementListener);
            programsView.setProgramClickListener(programClickListener);

            ((GuideRow) itemView).setOnSelectedChangeListener(this::onSelectedChanged);
        }

        private void onSelectedChanged(boolean selected) {
            if (programsView != null) {
                programsView.setParentSelectionChanged(selected);
            }
        }

        /**
         * Clears the row and lays out one cell per kept program. Programs are expected in
         * ascending start order, because the loop stops at the first start past the window end.
         * Overlapping, out-of-window, under-a-minute and duplicate-start programs are skipped.
         */
        final void bindPrograms(List<ProgramEntry> programs, int direction) {
            long prevProgramEnd = 0;
            programCount = 0;
            programsView.removeAllViews();
            Set<Long> usedStarts = new HashSet<>();

            for (ProgramEntry programEntry : programs) {
                ProgramBase program = programEntry.program;
                // Stops the loop, since with ascending starts no later entry can fall in the
                // window.
                if (program.start > windowEndMillis) {
                    break;
                }
                // prevProgramEnd is the end of the last kept program and starts at 0. A program
                // that starts before it ends overlaps and is dropped.
                if (program.start < prevProgramEnd) {
                    // skip any overlapping programs
                    continue;
                }
                // Drops programs that ended before the window opened. A program ending exactly at
                // the window start passes this check, but its zero clipped duration fails the
                // one-minute check below.
                if (program.start > windowEndMillis || windowStartMillis > program.end) {
                    // program is not in the window, skip it
                    continue;
                }

                // Clips the program to the window. Example: window 10:00–12:00 and program
                // 9:30–10:45 give 10:00–10:45, which is 2,700,000 ms. At 960 px per hour that is
                // 2,700,000 * 960 / 3,600,000 = 720 px, minus spacing.
                long effectiveStart = Math.max(program.start, windowStartMillis);
                long effectiveEnd = Math.min(program.end, windowEndMillis);
                long durationMillis = effectiveEnd - effectiveStart;
                // The multiply runs in long before the divide, so short programs are not truncated
                // to zero before scaling. The spacing subtracted here matches the end margin set
                // below.
                int cellWidth = (int) (durationMillis * pixelsPerHour / TimeUnit.HOURS.toMillis(1)) - spacing;

                // Several programs clipped to the same start, such as all those already running at
                // the window start, would share an effectiveStart. Only the first of them is kept.
                if (durationMillis < TimeUnit.MINUTES.toMillis(1) || usedStarts.contains(effectiveStart)) {
                    // shorter than a minute or a start time already placed, skip it
                    continue;
                }

                // Records this start so that later programs clipped to the same time are skipped.
                usedStarts.add(effectiveStart);

                ProgramView programView = new ProgramView(programsView.getContext());
                programView.setDuplicateParentStateEnabled(false);
                programView.setWidth(cellWidth);
                programView.setSecondWidth(((int) UiHelper.computeScaledProgress(effectiveStart, effectiveEnd, cellWidth)) + PADDING_EDGE);
                programView.setHeight(rowHeight);
                programView.setTextColor(activeColor);
                programView.setTextSize(textSize);
                // newDrawable gives this cell a separate Drawable instance from the shared
                // template.
                programView.setBackground(rowBackground.getConstantState().newDrawable());
                programView.setText(program.title);
                programView.setPaddingLeft(paddingHorizontal);
                programView.setPaddingRight(paddingHorizontal);
                programView.setProgressColor(progressColor);
                programView.setProgressHeightPadding(progressHeightPadding);
                // Stores the program on the cell, so code that holds the view can recover which
                // program it shows.
                programView.setTag(R.id.epg_channel_selected_program, program);
                programsView.addView(programView);

                // The params exist only after addView. The cast relies on GuideView handing out
                // LinearLayout params.
                LinearLayout.LayoutParams programLayoutParams = (LinearLayout.LayoutParams) programView.getLayoutParams();
                programLayoutParams.setMarginEnd(spacing);
                // This gap uses the unclipped start and the previous program's end. Example:
                // previous ends 10:30 and this starts 10:45, a 15-minute gap that gives a 240 px
                // start margin at 960 px per hour.
                if (program.start > prevProgramEnd && programCount != 0) {
                    // space between programs.
                    long timeBetweenPrograms = program.start - prevProgramEnd;
                    int cellSpacing = (int) (timeBetweenPrograms * pixelsPerHour / TimeUnit.HOURS.toMillis(1));
                    programLayoutParams.setMarginStart(cellSpacing);
                }

                // For the first kept cell, the start margin is the time from window start to
                // program start. This branch and the gap branch above cannot both apply, because
                // one needs programCount zero and the other nonzero.
                if (programCount == 0 && program.start > windowStartMillis) {
                    // first program after the window start time
                    long timeBetweenPrograms = program.start - windowStartMillis;
                    int cellSpacing = (int) (timeBetweenPrograms * pixelsPerHour / TimeUnit.HOURS.toMillis(1));
                    programLayoutParams.setMarginStart(cellSpacing);
                }
                // Stores the unclipped end, which both the overlap check and the next gap measure
                // against.
                prevProgramEnd = program.end;
                programCount++;
            }

            // With no programs or none placed, a single full-viewport cell stands in for the row
            // so that it is never empty.
            if (programs.size() == 0 || programCount == 0) {
                ProgramView programView = new ProgramView(programsView.getContext());
                System.currentTimeMillis();
                programView.setSecondWidth(((int) UiHelper.computeScaledProgress(windowStartMillis, windowEndMillis, viewportWidth)) + durationWidthOffset);
                programView.setWidth(viewportWidth);
                programView.setDuplicateParentStateEnabled(false);
                programView.setProgressColor(progressColor);
                programView.setHeight(rowHeight);
                programView.setProgressHeightPadding(progressHeightPadding);
                programView.setTextColor(activeColor);
                programView.setTextSize(textSize);
                programView.setBackground(rowBackground.getConstantState().newDrawable());
                programView.setPaddingLeft(paddingHorizontal);
                programView.setPaddingRight(paddingHorizontal);
                programView.setText("No information available");
                programsView.addView(programView);
            }

            // Selection moves only when the row is selected and a direction was given: INCREMENT
            // selects the last cell, DECREMENT the first.
            if (programsView.parentSelected && direction != Direction.NONE) {
                if (direction == Direction.INCREMENT) {
                    View view = programsView.getChildAt(programsView.getChildCount() - 1);
                    programsView.setSelectedView(view);
                } else if (direction == Direction.DECREMENT) {
                    View view = programsView.getChildAt(0);
                    programsView.setSelectedView(view);
                }
            }
        }
    }
}

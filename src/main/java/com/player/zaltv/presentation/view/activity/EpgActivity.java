/*
 * Program guide screen with a scrollable, time-windowed grid of channels and programs. onCreate
 * sets fullscreen, binds views and creates the ProgramTimeline and ChannelViewModel. It then waits
 * for the first pre-draw of the times header: the measured widths are needed to build the
 * GuideAdapter, wire all listeners and start observing channel data. The day picker and the
 * 30-minute interval shifts move currentTime and re-render the timeline, then copy its bounds into
 * the adapter and refresh it. A handler loop moves the now-line; it is stopped in onPause and
 * restarted in onResume. A channel click under d-pad navigation opens PlaybackActivity and closes
 * the guide.
 */
package com.player.zaltv.presentation.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Util;
import com.play.iptvshqip.R;
import com.player.zaltv.presentation.contract.ProgramContracts;
import com.player.zaltv.model.io.models.database.channel.ChannelGuide;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.presentation.startup.ProgramTimeline;
import com.player.zaltv.presentation.view.ChannelViewModel;
import com.player.zaltv.presentation.view.adapter.DateRadioAdapter;
import com.player.zaltv.presentation.view.adapter.GuideAdapter;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.VerticalLeanbackRecyclerView;
import com.player.zaltv.presentation.view.fragments.SelectDayFragment;
import com.player.zaltv.presentation.view.fragments.SelectGroupFragment;
import com.player.zaltv.util.UiHelper;

import java.util.Objects;

/**
 * Implements ProgramListener and is passed to ProgramTimeline both at construction and on each
 * render, and receives the results of the day and group picker dialogs it opens.
 */
public class EpgActivity extends AppCompatActivity implements ProgramContracts.ProgramListener,
        SelectDayFragment.DaySelectListener,
        SelectGroupFragment.GroupSelectListener {
    /**
     * The colour and dimension fields below are filled from resources by EpgActivity_ViewBinding
     * when ButterKnife.bind runs.
     */
    @BindColor(R.color.primary)
    int primaryColor;
    @BindColor(R.color.lb_tv_white)
    int tvWhiteColor;
    @BindDimen(R.dimen.guide_channel_row_height)
    int channelRowHeight;
    @BindDimen(R.dimen.guide_spacing)
    int epgSpacing;
    @BindDimen(R.dimen.guide_header_spacing)
    int headerSpacing;
    @BindView(R.id.epg_content)
    View content;
    @BindView(R.id.epg_current_date)
    TextView headerCurrentDate;
    @BindView(R.id.epg_recycler_view)
    VerticalLeanbackRecyclerView epgRecyclerView;
    @BindView(R.id.epg_head)
    View header;
    @BindView(R.id.epg_time_indicator)
    View timeIndicator;
    @BindView(R.id.epg_time_segment_1)
    TextView firstTimeSegment;
    @BindView(R.id.epg_time_segment_2)
    TextView secondTimeSegment;
    @BindView(R.id.epg_time_segment_3)
    TextView thirdTimeSegment;
    @BindView(R.id.epg_time_segment_4)
    TextView fourthTimeSegment;
    @BindView(R.id.epg_header_program_logo)
    ImageView currentProgramLogo;
    @BindView(R.id.epg_header_program_title)
    TextView currentProgramTitle;
    @BindView(R.id.epg_header_program_description)
    TextView currentProgramDesc;
    @BindView(R.id.channel_filter)
    View channelFilter;
    @BindView(R.id.date_picker)
    TextView datePicker;
    @BindView(R.id.channel_filter_text)
    TextView channelFilterText;
    @BindView(R.id.featured_image)
    ImageView featuredImage;
    @BindView(R.id.epg_header_program_duration)
    TextView programDuration;
    @BindView(R.id.epg_header_program_channel_name)
    TextView currentChannel;
    @BindView(R.id.times_header)
    View timesHeader;
    @BindView(R.id.interval_prev)
    View prevIntervalButton;
    @BindView(R.id.interval_next)
    View nextIntervalButton;
    /**
     * Pixel x where the timeline starts (date label width plus header spacing); set once in the
     * pre-draw callback and added to every now-line offset.
     */
    int headerOffset = 0;
    String selectedGroupName = "";
    /**
     * Turns a time in millis into the visible window; each window change calls render and then
     * copies startSeconds and endSeconds into the adapter.
     */
    ProgramTimeline timeWindow;
    GuideAdapter epgAdapter;
    ChannelViewModel viewModel;

    /**
     * Compared with selectedGroupName in onGuideDataChanged to decide whether the list must be
     * cleared before the new one is submitted.
     */
    private String previousGroupName = ""; // track previous group
    /**
     * Passed to the group dialog as the highlighted entry and to playback as group_position.
     */
    private int selectedGroupPosition = 1;
    /**
     * Requested window start in epoch millis; it stays -1 until the pre-draw callback sets it, and
     * updateTimeIndicator does nothing while it is -1.
     */
    long currentTime = -1L;
    int timelineWidth = 0;
    private int selectedDayPosition = 0;
    /**
     * Window start at first layout; backward shifts cannot go before it, and it is what the day
     * picker receives as current_time.
     */
    long initialTime = -1L;
    /**
     * A no-argument Handler binds to the looper of the thread creating the activity, so the
     * now-line updates run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so removeCallbacks can match the exact instance that was posted.
     */
    private Runnable updateTimeRunnable = this::updateTimeIndicator;
    /**
     * Label of the shown day, written by both onDaySelected and showProgram and handed to the day
     * picker.
     */
    private String selectedDay = "";

    /**
     * Jumps the window to the chosen day's timestamp. The adapter bounds must be set before
     * refreshPrograms so rows are laid out against the new window. Uses Direction.NONE, unlike the
     * INCREMENT/DECREMENT of the 30-minute shifts, and then re-applies the fullscreen flags after
     * the dialog.
     */
    @Override
    public void onDaySelected(DateRadioAdapter.DateItem dateItem, int position) {
        selectedDayPosition = position;
        datePicker.setText(dateItem.label);
        selectedDay = dateItem.label;
        currentTime = dateItem.timeMillis;
        timeWindow.render(currentTime, this);
        epgAdapter.setStartSeconds(timeWindow.startSeconds);
        epgAdapter.setEndSeconds(timeWindow.endSeconds);
        epgAdapter.refreshPrograms(GuideAdapter.Direction.NONE);
        updateTimeIndicator();
        updateSystemUi();
    }

    /**
     * The list itself is not touched here; onGuideDataChanged sees the changed selectedGroupName
     * and clears the adapter before submitting the next data.
     */
    @Override
    public void onGroupSelected(String group, int position) {
        if (viewModel == null || channelFilterText == null || group == null || epgRecyclerView == null) {
            return;// Defensive check to avoid null pointer exceptions
        }
        channelFilterText.setText(group);
        selectedGroupName = group;
        selectedGroupPosition = position;
        viewModel.setGroup(selectedGroupName);
        updateSystemUi();
    }

    /**
     * Only key-down (and repeat) events act. Left and right move the program selection inside the
     * current row and consume the key; every other key returns false so the list can handle it,
     * for example up and down between rows.
     */
    private boolean onChannelKeyEvent(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            epgAdapter.moveSelection(GuideAdapter.Direction.DECREMENT);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            epgAdapter.moveSelection(GuideAdapter.Direction.INCREMENT);
            return true;
        }
        return false;
    }

    /**
     * Shows the channel name of the row at position in the header, and leaves it unchanged when
     * the adapter has no entry there.
     */
    private void showChannelProgram(int position) {
        if (epgAdapter == null && currentChannel == null) {
            return;
        }
        ChannelGuide programIndex = epgAdapter.getProgram(position);
        if (programIndex == null) {
            return;
        }
        currentChannel.setText(programIndex.channel.displayName);
    }

    /**
     * Ignored unless navigation is d-pad. Sends the clicked row position and the current group
     * position to playback, then closes the guide. finishAfterTransition exists only from API 21,
     * hence the SDK check.
     */
    private void openPlayback(View view, int position) {
        if (!isDpadNavigation()) return;
        int currentGroupPosition = selectedGroupPosition;
        // Pass the clicked position to playback.
        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("playlist_position", position);
        intent.putExtra("group_position", currentGroupPosition);
        startActivity(intent);

        if (Util.SDK_INT > 20) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Passes initialTime rather than currentTime, so the dialog works from the first window and
     * not the scrolled one, together with the current day label and its position.
     */
    private void onDatePickerClick(View view) {
        Bundle args = new Bundle();
        args.putLong("current_time", initialTime);
        args.putString("selected_day", selectedDay);
        args.putInt("selected_position", selectedDayPosition);
        SelectDayFragment.show(this, args);
    }

    /**
     * Opens the group dialog with the current group name and position; the choice comes back
     * through onGroupSelected.
     */
    private void onChannelFilterClick(View view) {
        Bundle args = new Bundle();
        args.putString("selected_group", selectedGroupName);
        args.putInt("selected_group_position", selectedGroupPosition);
        SelectGroupFragment.show(this, args);
    }

    /**
     * Hooked to the adapter's incrementListener; returning true marks the key as handled once the
     * window has moved.
     */
    private boolean onNextIntervalKey(View view, View nextView) {
        shiftIntervalForward();
        return true;
    }

    private boolean onPrevIntervalKey(View view, View nextView) {
        shiftIntervalBackward();
        return true;
    }

    /**
     * Click handlers for the on-screen arrows, which are made visible only when navigation is not
     * d-pad.
     */
    private void onPrevIntervalClick(View view) {
        shiftIntervalBackward();
    }

    private void onNextIntervalClick(View view) {
        shiftIntervalForward();
    }

    /**
     * Wired to the adapter's programClickListener, while onProgramHovered is wired to
     * programSelectedListener; both fill the header the same way.
     */
    private void onProgramFocused(View view) {
        bindProgramInfo(view);
    }

    private void onProgramHovered(View view) {
        bindProgramInfo(view);
    }

    // Replace the guide data, clearing it first when the group has changed
    private void onGuideDataChanged(PagedList guideData) {
        // Submitting null first drops the old group's rows, so the new group's list is not diffed
        // against them.
        if (!Objects.equals(previousGroupName, selectedGroupName)) {
            epgAdapter.submitList(null);
        }
        // Recorded before submitting, so a later emission for the same group replaces the list
        // without clearing it.
        previousGroupName = selectedGroupName;
        epgAdapter.submitList(guideData);
    }

    /**
     * Reads the Program stored on the view under the epg_channel_selected_program tag. A missing
     * tag or any other type shows the placeholder header. Both images are cleared first so a
     * pending Glide load cannot overwrite the new content.
     */
    private void bindProgramInfo(View view) {
        Glide.clear(currentProgramLogo);
        Glide.clear(featuredImage);
        // Retrieve the program object directly from the view tag
        Object tag = view.getTag(R.id.epg_channel_selected_program);
        if (tag instanceof Program) {
            Program program = (Program) tag;

            // Set text
            currentProgramTitle.setTextColor(primaryColor);
            currentProgramTitle.setText(program.title);
            currentProgramDesc.setText(program.description);
            // Start and end text separated by " - ", then a tab and the minutes; for example, a
            // 45-minute program ends with "\t45 min".
            programDuration.setText(String.format("%s - %s\t%s min",
                    program.getStartTimeText(),
                    program.getEndTimeText(), program.getDurationMinutes()));
            // Load images
            UiHelper.loadLogoOrLetter(currentProgramLogo.getContext(), currentProgramLogo,
                    program.icon, program.title);
        } else {
            currentProgramTitle.setText("No information available");
            currentProgramTitle.setTextColor(tvWhiteColor);
            currentProgramDesc.setText("");
            programDuration.setText("-- - --");
            // Load images
            UiHelper.loadLogoOrLetter(currentProgramLogo.getContext(), currentProgramLogo, null, "?");
        }
    }

    /**
     * Places the now-line on the timeline and reposts itself every 300 ms until onPause removes
     * the callback; onResume starts it again. It keeps posting while hidden, so the line reappears once the window covers
     * the current time. Example: a 3600 s window over 900 px gives 0.25 px per second, so 1200 s
     * past start lands 300 px in, plus headerOffset.
     */
    void updateTimeIndicator() {
        if ((timeWindow != null && currentTime != -1L)) { // Wait until the layout is measured
            final int startSeconds = timeWindow.startSeconds;
            final int endSeconds = timeWindow.endSeconds;
            System.currentTimeMillis();
            // Whole epoch seconds, to compare with the window's int bounds.
            int currentTimeSeconds = (int) Math.floor(System.currentTimeMillis() / 1000);
            // Both bounds are inclusive, so the line still shows at exactly the window's start or
            // end second.
            if (startSeconds <= currentTimeSeconds && currentTimeSeconds <= endSeconds) {
                double proportion = timelineWidth / (double) (endSeconds - startSeconds);
                int timeOffset = headerOffset + (int) Math.floor((currentTimeSeconds - startSeconds) * proportion);
                if (epgAdapter != null) {
                    // The adapter gets the offset measured from the timeline start, without
                    // headerOffset.
                    epgAdapter.selectedRow = timeOffset - headerOffset;
                }
                // Update the time indicator position
                timeIndicator.setVisibility(View.VISIBLE);
                timeIndicator.setTranslationX(timeOffset);
            } else {
                // Hide the indicator if outside the time window
                timeIndicator.setVisibility(View.GONE);
            }
            // Schedule the next update; a pending one is replaced, so only one loop runs.
            handler.removeCallbacks(updateTimeRunnable);
            handler.postDelayed(updateTimeRunnable, 300);
        }
    }

    /**
     * Window features and fullscreen flags are set before super.onCreate and setContentView.
     * Nearly all setup is deferred to the first pre-draw of timesHeader because the timeline width
     * depends on measured views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hide the title bar before setting the content view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        ButterKnife.bind(this);
        epgRecyclerView.setHideSelectionOnFocusLoss(true);
        epgRecyclerView.requestFocus();
        // Created here so its startSeconds, endSeconds and startMillis are ready when the pre-draw
        // callback builds the adapter.
        timeWindow = new ProgramTimeline(this, this);
        viewModel = ViewModelProviders.of(this)
                .get(ChannelViewModel.class);
        // Runs once; the listener removes itself on its first call.
        timesHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Remove the listener before proceeding
                if (timesHeader.getViewTreeObserver().isAlive()) {
                    timesHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Measure the header width
                int width = timesHeader.getWidth();
                // Example: a 1600 px header with a 200 px date label and 20 px spacing gives
                // timelineWidth 1600 - 200 + 20 = 1420 and headerOffset 200 + 20 = 220.
                final int timelineWidth = width - headerCurrentDate.getWidth() + headerSpacing;
                final int headerOffset = headerCurrentDate.getWidth() + headerSpacing;
                // Built only now because it needs the measured timeline width along with the
                // window bounds.
                epgAdapter = new GuideAdapter(timelineWidth, timeWindow.startSeconds, timeWindow.endSeconds, EpgActivity.this);
                // Initialize EPG Activity properties
                EpgActivity.this.timelineWidth = timelineWidth;
                EpgActivity.this.headerOffset = headerOffset;
                // currentTime and initialTime both start at the window's first millisecond; from
                // here updateTimeIndicator is no longer idle.
                EpgActivity.this.currentTime = EpgActivity.this.initialTime = timeWindow.startMillis;
                tvWhiteColor = getResources().getColor(R.color.lb_tv_white);
                epgRecyclerView.setOnKeyListener((view, keyCode, event) -> onChannelKeyEvent(view, keyCode, event));
                epgRecyclerView.setWindowAlignmentOffsetPercent(52.2f);
                epgRecyclerView.setVerticalSpacing(epgSpacing);
                // Without d-pad navigation the adapter's selection is cleared, so no program
                // starts out highlighted.
                if (!isDpadNavigation()) {
                    if (epgAdapter != null) {
                        epgAdapter.selection.onFocusLost();
                    }
                }
                epgRecyclerView.setOnItemSelectedListener(position -> showChannelProgram(position));
                epgRecyclerView.setOnItemClickListener((view, position) -> openPlayback(view, position));
                // Scrolling past the top row moves focus up to the channel filter; going past the
                // bottom does nothing.
                epgRecyclerView.setOnItemOverScrollListener(new LeanbackRecyclerView.OverScrollListener() {
                    @Override
                    public void onOverScrollForward(boolean overScrolled) {
                    }

                    @Override
                    public void onOverScrollBackward(boolean overScrolled) {
                        channelFilter.requestFocus();
                    }
                });
                datePicker.setOnClickListener(v -> onDatePickerClick(v));
                channelFilter.setOnClickListener(v -> onChannelFilterClick(v));
                // Edge keys from the adapter move the window by 30 minutes in the matching
                // direction.
                epgAdapter.incrementListener = (view, nextView) -> onNextIntervalKey(view, nextView);
                epgAdapter.decrementListener = (view, nextView) -> onPrevIntervalKey(view, nextView);
                prevIntervalButton.setOnClickListener(v -> onPrevIntervalClick(v));
                nextIntervalButton.setOnClickListener(v -> onNextIntervalClick(v));
                if (!isDpadNavigation()) {
                    prevIntervalButton.setVisibility(View.VISIBLE);
                    nextIntervalButton.setVisibility(View.VISIBLE);
                }
                epgAdapter.programClickListener = view -> onProgramFocused(view);
                epgAdapter.programSelectedListener = view -> onProgramHovered(view);

                // Attached only after every listener and callback field is set.
                epgRecyclerView.setAdapter(epgAdapter);

                // Observe guide data
                viewModel.channels.observe(EpgActivity.this, guideData -> onGuideDataChanged(guideData));

                // Show the empty program header
                if (currentProgramTitle != null && currentProgramDesc != null && programDuration != null) {
                    currentProgramTitle.setText("No information available");
                    currentProgramTitle.setTextColor(tvWhiteColor);
                    currentProgramDesc.setText("");
                    programDuration.setText("-- - --");
                    UiHelper.loadLogoOrLetter(currentProgramLogo.getContext(), currentProgramLogo, null, "?");
                }
                // Show all channels by default
                viewModel.setGroup("All Channels");
                // Because previousGroupName starts empty, the first emission differs from "All
                // Channels" and the adapter is cleared before the first list.
                selectedGroupName = "All Channels";
                // Start time indicator updates
                updateTimeIndicator();
                // Skip this drawing pass
                return false;
            }
        });
    }

    /**
     * 1800000 ms is 30 minutes; there is no forward limit. Same bound-then-refresh order as
     * onDaySelected, with Direction.INCREMENT.
     */
    private void shiftIntervalForward() {
        currentTime += 1800000L;
        timeWindow.render(currentTime, this);
        epgAdapter.setStartSeconds(timeWindow.startSeconds);
        epgAdapter.setEndSeconds(timeWindow.endSeconds);
        epgAdapter.refreshPrograms(GuideAdapter.Direction.INCREMENT);
        updateTimeIndicator();
    }

    private void shiftIntervalBackward() {
        // The window cannot start before initialTime: from initialTime + 30 min one step back is
        // allowed, but from initialTime itself the step is ignored.
        if (currentTime - 1800000L < initialTime) {
            return;
        }
        currentTime -= 1800000L;
        timeWindow.render(currentTime, this);
        epgAdapter.setStartSeconds(timeWindow.startSeconds);
        epgAdapter.setEndSeconds(timeWindow.endSeconds);
        epgAdapter.refreshPrograms(GuideAdapter.Direction.DECREMENT);
        updateTimeIndicator();

    }

    /**
     * Receives the date label and the four time labels from ProgramTimeline for the header. The
     * date also becomes selectedDay, which the day picker gets next time.
     */
    @Override
    public void showProgram(String date,
                            String first,
                            String second,
                            String third,
                            String fourth) {
        datePicker.setText(date);
        selectedDay = date;
        firstTimeSegment.setText(first);
        secondTimeSegment.setText(second);
        thirdTimeSegment.setText(third);
        fourthTimeSegment.setText(fourth);
    }

    /**
     * Same flags as onCreate apart from the immersive mode. Sticky immersive lets bars shown by a
     * swipe hide again by themselves, which suits touch use, while d-pad devices get plain
     * immersive.
     */
    private void updateSystemUi() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (isDpadNavigation()) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * True only when the configuration reports NAVIGATION_DPAD. It decides whether clicks open
     * playback, whether the interval arrows show and whether the initial selection is cleared.
     */
    final boolean isDpadNavigation() {
        Configuration config = getResources().getConfiguration();
        return config != null && config.navigation == Configuration.NAVIGATION_DPAD;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The flags are re-applied before super.onResume on every return to the screen.
        updateSystemUi();
        super.onResume();
        // onPause stopped the now-line loop.
        updateTimeIndicator();
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Drops the pending tick, which ends the now-line loop until onResume restarts it.
            handler.removeCallbacks(updateTimeRunnable);
        }
        super.onPause();
    }
}

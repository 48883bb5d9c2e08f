/*
 * Shows the channel groups in a horizontal list and the channels of the selected group in a
 * vertical list, both fed by a GuideViewModel scoped to the activity. A group selection is
 * debounced, written into the view model as the group name, and the view model's channels LiveData
 * then refills the channel adapter through applyChannels. The left and right keys on the channel
 * list move the group selection, and clicks and long clicks are forwarded to the activity when it
 * implements PlaylistCallbacks. When the EPG is on, channel selections pass through a debounced
 * subject that looks up the current programs off the main thread and fills the program info pane.
 * All setup happens in onActivityCreated, after ButterKnife has bound the views, so the public
 * methods guard against null views and a null adapter.
 */
package com.player.zaltv.presentation.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.play.iptvshqip.R;
import com.player.zaltv.MainApplication;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.presentation.view.GuideViewModel;
import com.player.zaltv.presentation.view.adapter.ChannelListAdapter;
import com.player.zaltv.presentation.view.adapter.GroupListAdapter;
import com.player.zaltv.presentation.view.custom.HorizontalLeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.VerticalLeanbackRecyclerView;
import com.player.zaltv.util.UiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Fragment to display a list of channels of a group
 */
public class PlaylistFragment extends Fragment {
    /**
     * Receives each selected channel for the program info lookup; it has a subscriber only if
     * showEpg was true when onActivityCreated ran.
     */
    private final PublishSubject<Channel> selectionSubject = PublishSubject.create();
    /**
     * Holds the EPG and group-selection subscriptions so onDestroy can dispose both at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts at 1, which is the all-channels slot because onGroupsLoaded always puts favorites at
     * 0 and all channels at 1.
     */
    private int selectedGroupPosition = 1;
    /**
     * Stays -1 until a channel is clicked or selectChannel is called; onHiddenChanged scrolls back
     * to this position.
     */
    private int selectedChannelPosition = -1;
    /**
     * Group position restored by {@link #syncGroupSelection()}
     */
    public int targetGroupPosition = 1;

    /**
     * Set when the group is switched by key press so that the channel selection
     * is reset to the first item once the new channels arrive
     */
    private boolean resetChannelSelection = false;
    /**
     * Makes onPlaylistReady fire at most once for each fragment instance.
     */
    private boolean readyDispatched = false;
    private boolean groupsReady = false;
    private boolean channelsReady = false;
    /**
     * Public so that callers can post it on handler to hide the label; clearChannelPlaying and
     * onDestroy remove it again.
     */
    public final Runnable hideChannelPlayingRunnable = () -> hideChannelPlaying();
    /**
     * Set from the arguments and the account in onActivityCreated and recomputed from the
     * preference in onResume; after setup it only decides whether selections are pushed to
     * selectionSubject.
     */
    private boolean showEpg = false;
    private int pendingRequests = 0;
    private boolean initialized = false;
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so its
     * runnables run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Posted 500 ms after a group selection to empty the channel list; applyChannels cancels it
     * when the new list comes in first.
     */
    private final Runnable clearAdapterRunnable = () -> clearAdapterSelection();
    /**
     * Tells applyChannels to drop the previous group's list before it registers the new one.
     */
    private boolean clearPending = false;

    /**
     * The view, dimension and string fields below are filled by PlaylistFragment_ViewBinding
     * during ButterKnife.bind and stay null until then.
     */
    @BindView(R.id.tv_playlist)
    public VerticalLeanbackRecyclerView playlistView;
    @BindView(R.id.channel_playing)
    public TextView channelPlaying;
    @BindView(R.id.listContainer)
    View container;
    @BindView(R.id.groupsRecyclerView)
    HorizontalLeanbackRecyclerView groupsRecyclerView;

    @BindView(R.id.groupsContainer)
    View groupsListViewContainer;
    @BindView(R.id.program_info_pane)
    View programInfoPane;
    @BindView(R.id.program_title)
    TextView programTitle;
    @BindView(R.id.program_hours)
    TextView programHours;
    @BindView(R.id.program_icon)
    ImageView programIcon;
    @BindView(R.id.program_progress)
    ProgressBar programProgress;
    @BindView(R.id.loading_notification)
    View notificationPane;
    @BindView(R.id.loading_notification_message)
    TextView notificationMessage;

    /**
     * Dimension fields hold whole pixels, as read with getDimensionPixelSize.
     */
    @BindDimen(R.dimen.channel_list_view_item_height)
    int channelItemHeight;

    @BindDimen(R.dimen.channel_list_view_item_marginBottom)
    int channelItemMarginBottom;

    @BindDimen(R.dimen.channel_list_view_item_spacing)
    int channelSpacing;

    @BindDimen(R.dimen.groups_spacing)
    int groupsSpacing;

    @BindDimen(R.dimen.groups_spacing_large)
    int groupsSpacingLarge;

    /**
     * The localized name of the fixed group at position 0; allChannelsGroup names the one at
     * position 1.
     */
    @BindString(R.string.favorites)
    public String favoritesGroup;

    @BindString(R.string.all_channels)
    String allChannelsGroup;

    private GroupListAdapter groupsAdapter;
    private GuideViewModel viewModel;
    private ChannelListAdapter createdAdapter;
    /**
     * After onActivityCreated this refers to the same instance as createdAdapter.
     */
    public ChannelListAdapter adapter;
    /**
     * Set only if the activity implements PlaylistCallbacks; otherwise every callback is dropped.
     */
    private PlaylistCallbacks playlistListener;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Interface to interact with fragment
     */
    public interface PlaylistCallbacks {
        /**
         * The group name is the view model's group, which is an empty string for the all-channels
         * group.
         */
        void onChannelPlay(Channel channel, int channelPosition, String groupName, int groupPosition);

        /**
         * Handle long click on a channelItem
         *
         * @param channel  the Channel object
         * @param position The position of the channel in the list
         */
        boolean onChannelLongClick(Channel channel, int position);

        /**
         * Called once, on the UI thread, after both the group list and a channel list have
         * arrived.
         */
        void onPlaylistReady();
    }

    /**
     * Does nothing before the views are bound or after they are unbound.
     */
    public final void showNotification(String message) {
        if (notificationPane == null || notificationMessage == null) return;
        notificationMessage.setText(message);
        notificationPane.setVisibility(View.VISIBLE);
    }

    public final void hideNotification() {
        if (notificationPane == null) return;
        notificationPane.setVisibility(View.GONE);
    }

    /**
     * Sets no arguments, so unless the caller adds them, onActivityCreated keeps the view model's
     * group and leaves showEpg false.
     */
    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks one of three cases by the item at groupPos: the group already active moves the
     * selection without animation, a null or empty item falls back to position 1 and records
     * groupPos as the target, and any other item is animated to. The work is posted to the
     * recycler so it runs after pending layout passes.
     */
    public final void selectGroup(int groupPos) {
        if (groupsRecyclerView == null || groupsAdapter == null) {
            return;
        }
        String name = groupsAdapter.getItem(groupPos);
        if (Objects.equals(getCurrentGroupName(), name)) {
            groupsRecyclerView.post(() -> selectGroupSilently(groupPos));
        } else if (TextUtils.isEmpty(name)) {
            groupsRecyclerView.post(() -> scheduleGroupSelection(groupPos));
        } else {
            groupsRecyclerView.post(() -> selectGroupAnimated(groupPos));
        }

    }

    private void selectGroupSilently(int groupPos) {
        groupsRecyclerView.setSelectedPosition(groupPos, false);
        selectedGroupPosition = groupPos;
        targetGroupPosition = groupPos;
    }

    private void scheduleGroupSelection(int groupPos) {
        // Shows the all-channels group for now but keeps groupPos in targetGroupPosition, so a
        // later syncGroupSelection call moves there; for example, groupPos 5 leaves selected at 1
        // and target at 5.
        groupsRecyclerView.setSelectedPosition(1, true);
        selectedGroupPosition = 1;
        targetGroupPosition = groupPos;
    }

    private void selectGroupAnimated(int groupPos) {
        groupsRecyclerView.setSelectedPosition(groupPos, true);
        selectedGroupPosition = groupPos;
        targetGroupPosition = groupPos;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_playlist, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the channel list takes focus back and, after layout,
        // scrolls to the channel selected last.
        if (!hidden && playlistView != null) {
            playlistView.requestFocus();
            playlistView.post(() -> scrollChannelToSelection());
        }
    }

    private void scrollChannelToSelection() {
        playlistView.setSelectedPosition(selectedChannelPosition, true, true);
    }

    /**
     * Moves the group selection only when it differs from the target; after
     * scheduleGroupSelection(5) this selects 5 with animation and sets the selected position to 5.
     */
    public final void syncGroupSelection() {
        if (groupsRecyclerView == null) return;

        if (selectedGroupPosition != targetGroupPosition) {
            groupsRecyclerView.setSelectedPosition(targetGroupPosition, true);
            selectedGroupPosition = targetGroupPosition;
        }
    }

    /**
     * Records the position for onHiddenChanged, scrolls to it, and returns the channel there, or
     * null while the adapter is not yet created.
     */
    public final Channel selectChannel(int position) {
        if (playlistView == null) return null;
        this.selectedChannelPosition = position;
        playlistView.setSelectedPosition(selectedChannelPosition, true, true);

        return adapter != null ? adapter.getChannel(position) : null;

    }

    public final void refreshChannelItem(int position, int srcIndex, ChannelListAdapter.OnItemLoadedListener listener) {
        if (adapter == null) return;
        adapter.requestItem(position, srcIndex, listener);
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // Stops the adapter's pending item request before the fragment pauses.
            adapter.cancelRequest();
        }
        super.onPause();
    }

    public final void dispatchChannelPlay(Channel channel, int position, String group, int groupPosition) {
        if (playlistListener == null) return;
        playlistListener.onChannelPlay(channel, position, group, groupPosition);

    }

    private void hideChannelPlaying() {
        if (channelPlaying == null) return;

        channelPlaying.setVisibility(View.GONE);
    }

    /**
     * Hides and empties the label at once and drops any pending hide runnable.
     */
    public final void clearChannelPlaying() {
        if (channelPlaying != null) {
            channelPlaying.setVisibility(View.GONE);
            channelPlaying.setText("");
            handler.removeCallbacks(hideChannelPlayingRunnable);
        }
    }

    /**
     * Returns an empty string before the view model is obtained.
     */
    public final String getCurrentGroupName() {
        return viewModel == null ? "" : viewModel.getGroup();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Scoped to the activity, so the activity and this fragment share one GuideViewModel.
        viewModel = ViewModelProviders.of(getActivity()).get(GuideViewModel.class);
        // Binding has to happen before any view field below is used, since those fields are null
        // until now.
        ButterKnife.bind(this, getView());

        createdAdapter = new ChannelListAdapter(getActivity());

        if (getArguments() != null) {
            if (viewModel != null) viewModel.setGroup(getArguments().getString("group", ""));
            // The EPG is shown when the argument is missing or true and the account has an EPG
            // URL; without arguments showEpg stays false.
            showEpg = getArguments().getBoolean("show_channel_epg", true);
        }
        showEpg = showEpg && (MainApplication.getAccountInfo() != null && MainApplication.getAccountInfo().hasEpgUrl());

        adapter = createdAdapter;
        if (getActivity() instanceof PlaylistCallbacks)
            playlistListener = (PlaylistCallbacks) getActivity();

        playlistView.setVerticalSpacing(channelSpacing);
        playlistView.setAdapter(adapter);

        /*
         * Register the listener to handle the item click
         */
        playlistView.setOnItemClickListener(new ChannelClickListener());

        playlistView.setOnItemLongClickListener(this::onChannelLongPress);

        // Wraps the channel list around: moving backward from the first item selects the last, and
        // moving forward past the end selects the first, but only when the move would make the
        // list lose focus.
        final LeanbackRecyclerView.OverScrollListener overScrollListener = new LeanbackRecyclerView.OverScrollListener() {
            @Override
            public final void onOverScrollBackward(boolean focusLost) {
                if (focusLost) {
                    if (adapter == null || playlistView == null) {
                        return;
                    }
                    if (adapter.selection.isAtStart()) {
                        playlistView.setSelectedPosition(adapter.getItemCount() - 1, true, true);
                    }
                }
            }

            @Override
            public final void onOverScrollForward(boolean focusLost) {
                if (!focusLost)
                    return;
                if (adapter == null || playlistView == null) {
                    return;
                }
                playlistView.setSelectedPosition(0, true, true);
            }
        };
        playlistView.setOnItemOverScrollListener(overScrollListener);

        // The 100 ms debounce means fast scrolling loads programs only for the channel the user
        // stops on. The debounce timer emits on RxJava's computation scheduler, so the database
        // lookup in map runs off the main thread, and the result comes back on the main thread for
        // the views.
        if (showEpg) {
            disposables.add(selectionSubject
                    .debounce(100L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .map(this::loadProgramInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showProgramInfo));
        }

        /*
         * Listener for the channel selection
         */
        playlistView.setOnItemSelectedListener(this::onChannelSelected);

        /*
         * The groups container should not hide its selection if focus is lost
         */
        groupsRecyclerView.setHideSelectionOnFocusLoss(false);

        // TV devices get the larger group spacing.
        boolean isTv = UiHelper.isTv(getActivity());

        groupsRecyclerView.setHorizontalSpacing(isTv ? groupsSpacingLarge : groupsSpacing);
        groupsAdapter = new GroupListAdapter();
        groupsRecyclerView.setAdapter(groupsAdapter);

        // Both LiveData observers are tied to the fragment's lifecycle; every channels emission
        // goes to applyChannels and every group list goes to onGroupsLoaded.
        viewModel.channels.observe(this, this::applyChannels);
        viewModel.groups.observe(this, this::onGroupsLoaded);

        /*
         * Register to the selection of the groups
         */
        ObservableOnSubscribe<Integer> source = this::setGroupSelectionListener;
        // The group recycler's selection listener is installed when this Observable is subscribed.
        // The 90 ms debounce waits until a held left or right key settles on one group, and
        // distinctUntilChanged ignores a repeat of the same position.
        Observable<Integer> debounced = Observable.create(source).debounce(90L, TimeUnit.MILLISECONDS);
        disposables.add(debounced.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGroupSelected));

        /*
         * Left and right keys on the channel list switch the group
         */
        playlistView.setOnKeyListener(new GroupsKeyListener());
        // Gives the channel list focus so that D-pad keys reach GroupsKeyListener.
        playlistView.requestFocus();
    }

    private void onChannelLongPress(View view, int position) {
        if (playlistListener != null) {
            // The boolean returned by the callback is ignored.
            playlistListener.onChannelLongClick(adapter.getChannel(position), position);
        }
    }

    private PlaylistFragment.ChannelPrograms loadProgramInfo(Channel channel) {
        if (viewModel == null) {
            return null;
        }

        ChannelPrograms result = new ChannelPrograms();
        // Asks the DAO for the channel's programs by tvg id and the current time; showProgramInfo
        // uses only the first entry as the current program.
        result.programs = viewModel.programDao.findPrograms(channel.tvgId, System.currentTimeMillis());
        result.channel = channel;

        return result;
    }

    private void showProgramInfo(PlaylistFragment.ChannelPrograms itemList) {
        if (programTitle == null || programInfoPane == null || programHours == null ||
                itemList == null || itemList.channel == null) {
            return;
        }
        List<Program> programs = itemList.programs;

        // With no program, the pane shows placeholders: a "?" letter icon, the text "-- - -- | "
        // followed by the channel name, and an empty progress bar. This branch does not change the
        // pane's visibility.
        if (programs == null || (programs.size() == 0) || programs.get(0) == null) {
            programTitle.setText("No information available");

            UiHelper.loadLogoOrLetter(
                    programIcon.getContext(),
                    programIcon,
                    null,
                    "?");

            programHours.setText(String.format(Locale.US, "%s | %s", "-- - --", itemList.channel.displayName));
            programProgress.setProgress(0);
        }
        else {
            Program program = programs.get(0);
            UiHelper.loadLogoOrLetter(
                    programIcon.getContext(),
                    programIcon,
                    program.icon,
                    program.title);

            programTitle.setText(program.title);

            // For example, with start and end texts A and B and a duration of 45, the line reads
            // "A - B | 45 Minutes".
            programHours.setText(String.format(
                    Locale.US,
                    "%s - %s | %d Minutes",
                    program.getStartTimeText(),
                    program.getEndTimeText(),
                    program.getDurationMinutes()));
            UiHelper.updateProgressBar(program, programProgress);
            programInfoPane.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called every time a new channelItem is selected from {@link #playlistView},
     * pushes it to {@link #selectionSubject} for the program info if the EPG is shown
     */
    private void onChannelSelected(int channelPosition) {
        if (adapter == null) return;
        Channel channel = adapter.getChannel(channelPosition);
        if (channel == null) return;
        // Channels that cannot be resolved never reach the subject, and neither does anything when
        // the EPG is off.
        if (showEpg) {
            selectionSubject.onNext(channel);
        }
    }

    /**
     * Removes every copy of the two fixed group names and inserts them at 0 and 1, so each appears
     * exactly once; for example, ["News", favorites, "Sports"] becomes [favorites, all channels,
     * "News", "Sports"]. The list is edited in place, so it must support remove and add.
     */
    private void onGroupsLoaded(List<String> groups) {

        if (groups == null) {
            groups = new ArrayList<>();
        }
        Iterator<String> iterator = groups.iterator();
        while (iterator.hasNext()) {
            String groupName = iterator.next();
            if (Objects.equals(favoritesGroup, groupName) || Objects.equals(allChannelsGroup, groupName)) {
                iterator.remove();
            }
        }
        groups.add(0, favoritesGroup);
        groups.add(1, allChannelsGroup);
        groupsReady = true;
        groupsAdapter.differ.submitList(groups);

        tryNotifyReady();
    }


    /**
     * Passes null to the adapter, the same call that applyChannels uses to drop the previous list.
     */
    private void clearAdapterSelection() {
        if (createdAdapter != null) {
            createdAdapter.registerDataObserver(null);
        }
    }


    private void tryNotifyReady() {

        // Returning here without setting readyDispatched lets a later delivery try again once the
        // activity and listener exist.
        if (readyDispatched || playlistListener == null || getActivity() == null) {
            return;
        }

        if (!channelsReady || !groupsReady) {
            return;
        }

        readyDispatched = true;
        // runOnUiThread runs the callback at once when this is already the UI thread, and posts it
        // otherwise.
        getActivity().runOnUiThread(this::dispatchReady);

    }

    private void dispatchReady() {
        playlistListener.onPlaylistReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the value computed from the arguments with the preference "showEpgInListView"
        // (default true), still requiring an account EPG URL.
        showEpg = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showEpgInListView", true)
                && (MainApplication.getAccountInfo() != null && MainApplication.getAccountInfo().hasEpgUrl());
    }

    /**
     * Hands a new channel list to the adapter. If a group change is pending
     * the old list is cleared first.
     */
    private void applyChannels(PagedList list) {

        // The new list has arrived, so the delayed clear scheduled by onGroupSelected is no longer
        // needed.
        if (handler != null)
            handler.removeCallbacks(clearAdapterRunnable);
        // Channel numbers are hidden only in the group at position 0.
        if (selectedGroupPosition == 0) {
            createdAdapter.showNumbers = false;
        }
        else {
            createdAdapter.showNumbers = true;
        }
        if (clearPending) {
            createdAdapter.registerDataObserver(null);
            clearPending = false;
        }
        createdAdapter.setSelectedNumber(selectedGroupPosition);
        createdAdapter.registerDataObserver(list);
        // After a group change made by key, the selection jumps to the first channel of the new
        // list.
        if (resetChannelSelection) {
            playlistView.setSelectedPosition(0, true, true);
            resetChannelSelection = false;
        }
        channelsReady = true;
        tryNotifyReady();

    }

    private void setGroupSelectionListener(ObservableEmitter<Integer> e) {
        // Each position selected in the group recycler is emitted into the debounced stream built
        // in onActivityCreated.
        groupsRecyclerView.setOnItemSelectedListener(e::onNext);
    }

    private void onGroupSelected(Integer groupPosition) {

        if (groupsAdapter == null) {
            return;
        }

        String selectedGroupName = groupsAdapter.getItem(groupPosition);
        // Positions that have no item are ignored and change no state.
        if (selectedGroupName == null) return;

        selectedGroupPosition = groupPosition;

        // If the new channel list is not delivered within 500 ms, clearAdapterRunnable empties the
        // old one; applyChannels also clears it because clearPending is set.
        clearPending = true;
        handler.postDelayed(clearAdapterRunnable, 500L);

        // Position 1 is stored as an empty group name, and every other position uses its name; the
        // view model then emits the matching channels to applyChannels.
        if (groupPosition == 1) {
            viewModel.setGroup("");
        }
        else {
            viewModel.setGroup(selectedGroupName);
        }
    }

    /**
     * Key listener of the channel list that moves the group selection with the left and right keys
     */
    final class GroupsKeyListener implements View.OnKeyListener {

        /**
         * @param view       The view from which the key event was triggered
         * @param keyCode    The keyCode to identify a key on the keyboard
         * @param event      The key event
         */
        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-up and repeat handling is left to the view.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            /*
             * Left and right are consumed so the focus does not leave the list view
             */
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                // Set before the move so that the next applyChannels call selects the first
                // channel.
                resetChannelSelection = true;
                groupsRecyclerView.selectNext();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                resetChannelSelection = true;
                groupsRecyclerView.selectPrevious();
                // Scroll the groups back to the start when the second group is selected
                if (groupsAdapter != null && groupsAdapter.selection.selectedPosition == 1 && groupsRecyclerView.getLayoutManager() != null)
                    groupsRecyclerView.getLayoutManager().scrollToPosition(0);
                return true;

            }


            // Other keys are not consumed, so up and down still move through the list.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any Throwable from clearing Glide's memory cache is ignored so the rest of the teardown
        // still runs.
        try {
            com.bumptech.glide.Glide.get(getContext()).clearMemory();
        }
        catch (Throwable ignored) {
        }
        try {
            handler.removeCallbacks(hideChannelPlayingRunnable);
        }
        catch (Throwable ignored) {
        }

        // Disposing stops both Rx subscriptions, so no result is delivered to the destroyed
        // fragment.
        disposables.dispose();
    }

    final class ChannelClickListener implements LeanbackRecyclerView.ItemClickListener {

        @Override
        public final void onClick(View view, int position) {
            // Kept so onHiddenChanged can scroll back to the channel clicked last.
            selectedChannelPosition = position;
            /*
             * Notify the playlist listener to play the clicked channel
             */
            if (playlistListener != null && adapter != null) {
                // Making the target equal to the current group means a later syncGroupSelection
                // leaves the group unchanged.
                targetGroupPosition = selectedGroupPosition;
                dispatchChannelPlay(adapter.getChannel(position), position, getCurrentGroupName(), selectedGroupPosition);
            }
        }
    }

    /**
     * Pairs a channel with its programs so both pass through the Rx map step to showProgramInfo.
     */
    static final class ChannelPrograms {
        Channel channel;
        List<Program> programs;
    }
}

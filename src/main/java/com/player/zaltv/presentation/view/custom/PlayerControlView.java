/*
 * Wraps an inflated layout that holds ExoPlayer's own control view together with channel,
 * programme, favourite and settings views. The host wires it up by setting the player, the view
 * model used for guide lookups and the two click listeners, and setChannel then fills the labels.
 * Showing makes the whole view visible and starts a five-second timer that hides it again;
 * resetAutoHide pushes that timer back. The visibility of this view alone answers isShowing,
 * areControlsShown and isMenuOpen.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.presentation.view.fragments.DatabaseViewModel;

/**
 * The controls over the video: ExoPlayer's play/pause and time bar (a ProxyTimeBar), the playing
 * channel with its programme now on, and the favourite and settings buttons. They hide themselves
 * a few seconds after the last use.
 */
public class PlayerControlView extends FrameLayout {

    private static final long AUTO_HIDE_MS = 5000;

    public boolean isFavorite;
    private final com.google.android.exoplayer2.ui.PlayerControlView controls;
    private final TextView channelName;
    private final TextView programTitle;
    private final View favoriteButton;
    private final View settingsButton;
    private DatabaseViewModel viewModel;
    /**
     * Kept as one Runnable instance so that removeCallbacks finds and cancels the exact task that
     * postDelayed queued.
     */
    private final Runnable hideTask = this::hideControls;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_control_view, this, true);
        controls = findViewById(R.id.exo_controls);
        channelName = findViewById(R.id.control_channel_name);
        programTitle = findViewById(R.id.control_program_title);
        favoriteButton = findViewById(R.id.control_favorite);
        settingsButton = findViewById(R.id.control_settings);
        // A zero timeout stops ExoPlayer's control view from hiding on its own, which leaves
        // hideTask as the only hide timer.
        controls.setShowTimeoutMs(0);
    }

    public void setViewModel(DatabaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setPlayer(Player player) {
        controls.setPlayer(player);
    }

    public void setFavoriteToggleListener(View.OnClickListener listener) {
        favoriteButton.setOnClickListener(listener);
    }

    public void setSettingsClickListener(View.OnClickListener listener) {
        settingsButton.setOnClickListener(listener);
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
        // The button's activated state is set from the same value as isFavorite, so the two never
        // disagree.
        favoriteButton.setActivated(favorite);
    }

    /** Shows the channel's number and name and, from the guide, the programme now on. */
    public void setChannel(Channel channel) {
        // Produces, for example, "12  News One", with two spaces between the number and the name.
        channelName.setText(channel.number + "  " + channel.displayName);
        setFavorite(channel.favorite);
        // Looks up the programme airing now by tvg id; without a view model, or when nothing is
        // found, the programme line is left empty; otherwise it reads start text, " - ", end text,
        // two spaces, then the title.
        Program program = viewModel == null ? null : viewModel.findProgram(channel.tvgId, System.currentTimeMillis());
        programTitle.setText(program == null ? "" : program.getStartTimeText() + " - " + program.getEndTimeText() + "  " + program.title);
    }

    /** Marks whether the channel shown is the one whose stream plays. */
    public void updatePlayState(boolean playing) {
        channelName.setActivated(playing);
    }

    public void showControls() {
        setVisibility(VISIBLE);
        controls.show();
        startAutoHide();
    }

    public void hideControls() {
        removeCallbacks(hideTask);
        // Only this outer view is hidden; ExoPlayer's inner controls are shown again through
        // showControls.
        setVisibility(GONE);
    }

    public void setControlsVisible(boolean visible) {
        if (visible) {
            showControls();
        } else {
            hideControls();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean areControlsShown() {
        return isShowing();
    }

    /** While shown, the controls take the remote's keys. */
    public boolean isMenuOpen() {
        return isShowing();
    }

    /** The buttons form the top row; the time bar lies below them. */
    public boolean isOnTopRow() {
        // Any ImageButton focused inside ExoPlayer's controls counts as the top row, alongside the
        // favourite and settings buttons.
        return favoriteButton.hasFocus() || settingsButton.hasFocus() || controls.findFocus() instanceof android.widget.ImageButton;
    }

    public void focusFirstButton() {
        favoriteButton.requestFocus();
    }

    public void startAutoHide() {
        removeCallbacks(hideTask);
        postDelayed(hideTask, AUTO_HIDE_MS);
    }

    public void resetAutoHide() {
        startAutoHide();
    }
}

/*
 * Copies the fragment's views from the inflated root, and its pixel dimensions and strings from
 * the resources, into the fragment's fields, then clears the view fields again on unbind.
 * ButterKnife.bind finds this class by the target class name plus the _ViewBinding suffix, so the
 * constructor runs during bind in onActivityCreated. unbind may be called once; a second call
 * throws.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.HorizontalLeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.VerticalLeanbackRecyclerView;

public class PlaylistFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
     */
    private PlaylistFragment target;

    public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
        this.target = target;

        // findRequiredView and findRequiredViewAsType throw IllegalStateException, naming the
        // field in the quoted description, when the id is missing from the layout.
        target.playlistView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'playlistView'", VerticalLeanbackRecyclerView.class);
        target.container = butterknife.internal.Utils.findRequiredView(source, R.id.listContainer, "field 'container'");
        target.groupsRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.groupsRecyclerView, "field 'groupsRecyclerView'",
                HorizontalLeanbackRecyclerView.class);
        target.groupsListViewContainer = butterknife.internal.Utils.findRequiredView(source, R.id.groupsContainer, "field 'groupsListViewContainer'");

        target.programInfoPane = butterknife.internal.Utils.findRequiredView(source, R.id.program_info_pane, "field 'programInfoPane'");
        target.programTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.program_title, "field 'programTitle'", TextView.class);
        target.programHours = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.program_hours, "field 'programHours'", TextView.class);
        target.programIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.program_icon, "field 'programIcon'", ImageView.class);
        target.programProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.program_progress, "field 'programProgress'", ProgressBar.class);

        target.notificationPane = butterknife.internal.Utils.findRequiredView(source, R.id.loading_notification, "field 'notificationPane'");
        target.notificationMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading_notification_message, "field 'notificationMessage'", TextView.class);
        target.channelPlaying = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.channel_playing, "field 'channelPlaying'", TextView.class);

        // The resources come from the root view's context, so the dimensions and strings match
        // that view's configuration.
        Resources resources = source.getContext().getResources();

        // getDimensionPixelSize converts each dimension to whole pixels, rounding a non-zero size
        // to at least one pixel.
        target.channelItemHeight = resources.getDimensionPixelSize(R.dimen.channel_list_view_item_height);
        target.channelItemMarginBottom = resources.getDimensionPixelSize(R.dimen.channel_list_view_item_marginBottom);
        target.channelSpacing = resources.getDimensionPixelSize(R.dimen.channel_list_view_item_spacing);
        target.groupsSpacing = resources.getDimensionPixelSize(R.dimen.groups_spacing);
        target.groupsSpacingLarge = resources.getDimensionPixelSize(R.dimen.groups_spacing_large);
        target.favoritesGroup = resources.getString(R.string.favorites);
        target.allChannelsGroup = resources.getString(R.string.all_channels);
    }

    @Override
    public void unbind() {
        PlaylistFragment target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The reference is cleared before the fields so that a repeated unbind hits the exception
        // above.
        this.target = null;

        // Only the view fields are reset; the dimension and string fields keep their values.
        target.playlistView = null;
        target.container = null;
        target.groupsRecyclerView = null;
        target.groupsListViewContainer = null;

        target.programInfoPane = null;
        target.programTitle = null;
        target.programHours = null;
        target.programIcon = null;
        target.programProgress = null;

        target.notificationPane = null;
        target.notificationMessage = null;
        target.channelPlaying = null;

    }
}

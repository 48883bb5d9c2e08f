/*
 * Connects EpgActivity's annotated fields to views and resources. The constructor looks up each
 * required view by id under source, passing a message that names the field for use when it is
 * missing or of the wrong type. It then reads colours and pixel dimensions through the source's
 * context. unbind nulls only the view fields, works once and throws on any later call; colours and
 * dimensions keep their values.
 */
package com.player.zaltv.presentation.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.VerticalLeanbackRecyclerView;

public class EpgActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and then used as the marker that bindings are already cleared.
     */
    private EpgActivity target;

    /**
     * source must be a root whose subtree contains every listed id; findRequiredView raises an
     * exception when one is absent, using the field name from its message.
     */
    public EpgActivity_ViewBinding(EpgActivity target, View source) {
        this.target = target;

        target.content = Utils.findRequiredView(source, R.id.epg_content, "field 'content'");
        // The AsType variant also checks that the found view is of the given class before
        // assigning it.
        target.headerCurrentDate = Utils.findRequiredViewAsType(source, R.id.epg_current_date, "field 'headerCurrentDate'", TextView.class);
        target.epgRecyclerView = Utils.findRequiredViewAsType(source, R.id.epg_recycler_view, "field 'epgRecyclerView'", VerticalLeanbackRecyclerView.class);
        target.header = Utils.findRequiredView(source, R.id.epg_head, "field 'header'");
        target.timeIndicator = Utils.findRequiredView(source, R.id.epg_time_indicator, "field 'timeIndicator'");
        target.firstTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_1, "field 'firstTimeSegment'", TextView.class);
        target.secondTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_2, "field 'secondTimeSegment'", TextView.class);
        target.thirdTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_3, "field 'thirdTimeSegment'", TextView.class);
        target.fourthTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_4, "field 'fourthTimeSegment'", TextView.class);
        target.currentProgramLogo = Utils.findRequiredViewAsType(source, R.id.epg_header_program_logo, "field 'currentProgramLogo'", ImageView.class);
        target.currentProgramTitle = Utils.findRequiredViewAsType(source, R.id.epg_header_program_title, "field 'currentProgramTitle'", TextView.class);
        target.currentProgramDesc = Utils.findRequiredViewAsType(source, R.id.epg_header_program_description, "field 'currentProgramDesc'", TextView.class);
        target.channelFilter = Utils.findRequiredView(source, R.id.channel_filter, "field 'channelFilter'");
        target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", TextView.class);
        target.channelFilterText = Utils.findRequiredViewAsType(source, R.id.channel_filter_text, "field 'channelFilterText'", TextView.class);
        target.featuredImage = Utils.findRequiredViewAsType(source, R.id.featured_image, "field 'featuredImage'", ImageView.class);
        target.programDuration = Utils.findRequiredViewAsType(source, R.id.epg_header_program_duration, "field 'programDuration'", TextView.class);
        target.currentChannel = Utils.findRequiredViewAsType(source, R.id.epg_header_program_channel_name, "field 'currentChannel'", TextView.class);
        target.timesHeader = Utils.findRequiredView(source, R.id.times_header, "field 'timesHeader'");
        target.prevIntervalButton = Utils.findRequiredView(source, R.id.interval_prev, "field 'prevIntervalButton'");
        target.nextIntervalButton = Utils.findRequiredView(source, R.id.interval_next, "field 'nextIntervalButton'");

        // Resources come from the source view's context, so they resolve against that context's
        // configuration.
        Context context = source.getContext();
        Resources res = context.getResources();
        // ContextCompat.getColor resolves the colour the same way across API levels.
        target.tvWhiteColor = ContextCompat.getColor(context, R.color.lb_tv_white);
        target.primaryColor = ContextCompat.getColor(context, R.color.primary);
        // getDimensionPixelSize converts the dimension to whole pixels, the unit the layout code
        // in EpgActivity works in.
        target.channelRowHeight = res.getDimensionPixelSize(R.dimen.guide_channel_row_height);
        target.epgSpacing = res.getDimensionPixelSize(R.dimen.guide_spacing);
        target.headerSpacing = res.getDimensionPixelSize(R.dimen.guide_header_spacing);
    }

    @Override
    public void unbind() {
        EpgActivity target = this.target;
        // A second unbind fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are cleared; the int colour and dimension fields are primitives and
        // stay set.
        target.content = null;
        target.headerCurrentDate = null;
        target.epgRecyclerView = null;
        target.header = null;
        target.timeIndicator = null;
        target.firstTimeSegment = null;
        target.secondTimeSegment = null;
        target.thirdTimeSegment = null;
        target.fourthTimeSegment = null;
        target.currentProgramLogo = null;
        target.currentProgramTitle = null;
        target.currentProgramDesc = null;
        target.channelFilter = null;
        target.datePicker = null;
        target.channelFilterText = null;
        target.featuredImage = null;
        target.programDuration = null;
        target.currentChannel = null;
        target.timesHeader = null;
        target.prevIntervalButton = null;
        target.nextIntervalButton = null;
    }
}

/*
 * Binds the caption fragment's fields to views: the constructor looks up each id in source and
 * assigns the view to the matching field of the fragment, and unbind sets every one of those
 * fields back to null. The string passed with each id names the field in the error that Butter
 * Knife's Utils raises when a required view is absent from source.
 */
package com.player.zaltv.presentation.view.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.play.iptvshqip.R;

public class ChannelCaptionFragment_ViewBinding implements Unbinder {
  private ChannelCaptionFragment target;

  public ChannelCaptionFragment_ViewBinding(ChannelCaptionFragment target, View source) {
    this.target = target;

    // The AsType variant also casts the found view to the given class.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.channel_number, "field 'number'", TextView.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.display_name, "field 'displayName'", TextView.class);
    target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", TextView.class);
    target.epgDuration = Utils.findRequiredViewAsType(source, R.id.epg_duration, "field 'epgDuration'", TextView.class);
    target.resolution = Utils.findRequiredViewAsType(source, R.id.resolution, "field 'resolution'", TextView.class);
    target.dimensions = Utils.findRequiredViewAsType(source, R.id.dimensions, "field 'dimensions'", TextView.class);
    target.aspectRatio = Utils.findRequiredViewAsType(source, R.id.aspect_ratio, "field 'aspectRatio'", TextView.class);
    // bottomInfoView is a plain View, so no cast is needed.
    target.bottomInfoView = Utils.findRequiredView(source, R.id.bottom_info_view, "field 'bottomInfoView'");
    target.nextProgram = Utils.findRequiredViewAsType(source, R.id.next_program, "field 'nextProgram'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelCaptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind fails at the check above instead
    // of clearing them twice.
    this.target = null;

    target.logo = null;
    target.number = null;
    target.displayName = null;
    target.group = null;
    target.epgDuration = null;
    target.resolution = null;
    target.dimensions = null;
    target.aspectRatio = null;
    target.bottomInfoView = null;
    target.nextProgram = null;
  }
}

/*
 * Binds the channel spacing dimension into SearchFragmentLegacy. The view-based constructor uses
 * the view's context to read the resource in pixels. unbind has nothing to release because no view
 * is held.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.play.iptvshqip.R;

public class SearchFragmentLegacy_ViewBinding implements Unbinder {
  @Deprecated
  public SearchFragmentLegacy_ViewBinding(SearchFragmentLegacy target, View source) {
    this(target, source.getContext());
  }

  private SearchFragmentLegacy_ViewBinding(SearchFragmentLegacy target, Context context) {
    Resources res = context.getResources();
    target.channelSpacing = res.getDimensionPixelSize(R.dimen.channel_list_view_item_spacing);
  }

  @Override
  public void unbind() { }
}

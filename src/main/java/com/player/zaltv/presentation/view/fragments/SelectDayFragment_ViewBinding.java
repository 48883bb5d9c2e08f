/*
 * Connects SelectDayFragment's daysList field to the days_list view, failing if that view is
 * missing or has another type. unbind clears the field and throws on a second call, because the
 * first call nulls target.
 */
package com.player.zaltv.presentation.view.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

public class SelectDayFragment_ViewBinding implements Unbinder {
  private SelectDayFragment target;

  public SelectDayFragment_ViewBinding(SelectDayFragment target, View source) {
    this.target = target;

    target.daysList = Utils.findRequiredViewAsType(source, R.id.days_list, "field 'daysList'", LeanbackRecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectDayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.daysList = null;
  }
}

/*
 * Connects SelectGroupFragment's groupsList field to the groups_list view, failing if that view is
 * missing or has another type. unbind clears the field and throws on a second call, because the
 * first call nulls target.
 */
package com.player.zaltv.presentation.view.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

public class SelectGroupFragment_ViewBinding implements Unbinder {
  private SelectGroupFragment target;

  public SelectGroupFragment_ViewBinding(SelectGroupFragment target, View source) {
    this.target = target;

    target.groupsList = Utils.findRequiredViewAsType(source, R.id.groups_list, "field 'groupsList'", LeanbackRecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupsList = null;
  }
}

/*
 * Sizes the activity's first content child to the window's visible display frame, for example the
 * area left above a soft keyboard. layoutListener forwards each global-layout callback to
 * resizeToVisibleFrame, and the class does not register the listener itself.
 */
package com.player.zaltv.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class KeyboardResizer {

  private final Rect visibleRect = new Rect();
  public ViewGroup contentRoot;
  public View contentView;
  public ViewTreeObserver treeObserver;

  private final FrameLayout.LayoutParams contentParams;
  private int lastVisibleHeight = 0;

  public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> resizeToVisibleFrame();

  public KeyboardResizer(final Activity activity) {
    contentRoot = activity.findViewById(android.R.id.content);
    // The content root must already have a child whose layout params are FrameLayout.LayoutParams;
    // otherwise getChildAt returns null or the cast throws.
    contentView = contentRoot.getChildAt(0);
    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  private void resizeToVisibleFrame() {
    if(contentRoot == null) {
      return;
    }

    contentRoot.getWindowVisibleDisplayFrame(visibleRect);

    final int visibleHeight = visibleRect.height();
    // Work is skipped when the height is unchanged. This stops the loop that would otherwise form,
    // because requestLayout triggers another global layout pass and so another call back into this
    // method.
    if (visibleHeight != lastVisibleHeight) {
      contentParams.height = visibleHeight;
      contentView.layout(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
      contentView.requestLayout();
      lastVisibleHeight = visibleHeight;
    }
  }
}

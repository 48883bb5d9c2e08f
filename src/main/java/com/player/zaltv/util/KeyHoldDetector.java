/*
 * Detects a long hold of DPAD_CENTER from the repeated ACTION_DOWN events a held key produces. The
 * first down stamps downTime; a later down arriving more than 650 ms after it sets longPressed,
 * clears downTime and returns null. ACTION_UP returns true if a long press was seen and false
 * otherwise, and resets both fields. Every other case returns true.
 */
package com.player.zaltv.util;

import android.view.KeyEvent;

public final class KeyHoldDetector {
  private long downTime = 0;
  private boolean longPressed = false;
  private final int keyCode = KeyEvent.KEYCODE_DPAD_CENTER;

  public KeyHoldDetector() {
  }

  public final boolean isKeyCode(final int keyCode) {
    return keyCode == this.keyCode;
  }

  public final Boolean onKeyEvent(final KeyEvent event) {
    final int action = event.getAction();

    if (action == KeyEvent.ACTION_DOWN) {
      if (downTime == 0) {
        downTime = System.currentTimeMillis();
      }


      // Clearing downTime restarts the timing, so a key held continuously yields another null
      // roughly every 650 ms; for example, downs at 0 ms and 700 ms give null at 700 ms.
      if (System.currentTimeMillis() - downTime > 650) {
        longPressed = true;
        downTime = 0;
        return null;
      }
    }

    if (action == KeyEvent.ACTION_UP) {
      if (longPressed) {
        reset();
        return true;
      }
      reset();
      return false;
    }

    return true;
  }

  public final void reset() {
    this.downTime = 0;
    this.longPressed = false;
  }
}

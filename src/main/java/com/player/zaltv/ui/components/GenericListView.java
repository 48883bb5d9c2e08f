/*
 * Adds D-pad behaviour to a single-choice list: optional long-press callbacks for left and right,
 * key codes that are swallowed outright, and wrap-around between the first and last rows.
 * dispatchKeyEvent checks these in that order, so an enabled long-press listener takes left and
 * right before any other rule sees them. Long-press timing lives in pressStartTime and
 * longPressFired and is cleared by resetLongPress. Wrap-around relies on pendingAction to tell a
 * fresh press from an auto-repeat.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class GenericListView extends ListView {

    /**
     * Any key code listed here is consumed with no further handling.
     */
    private int[] consumedKeyCodes;
    /**
     * The last action seen; -1 at the start so that the first press counts as fresh.
     */
    private int pendingAction = -1;

    /**
     * Off by default; setEnableDpadLongPressListeners must turn it on before the listeners are
     * used.
     */
    private boolean dpadLongPressEnabled = false;

    private long pressStartTime = 0L;
    private boolean longPressFired = false;

    interface OnDpadLeftLongPressListener {
        boolean onDpadLeftLongPress();
    }

    interface OnDpadRightLongPressListener {
        boolean onDpadRightLongPress();
    }

    private OnDpadLeftLongPressListener leftLongPressListener;
    private OnDpadRightLongPressListener rightLongPressListener;


    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        super.onTouchModeChanged(isInTouchMode);
    }

    interface OnTouchModeStateChangeListener {
    }

    private OnTouchModeStateChangeListener touchModeListener;

    public void setTouchModeStateChangeListener(OnTouchModeStateChangeListener listener) {
        this.touchModeListener = listener;
        if (listener != null) isInTouchMode();
    }

    public void setOnDpadLeftLongPressListener(OnDpadLeftLongPressListener l) {
        leftLongPressListener = l;
    }

    public void setOnDpadRightLongPressListener(OnDpadRightLongPressListener l) {
        rightLongPressListener = l;
    }


    public GenericListView(Context context) {
        super(context);
        configure();
    }

    public GenericListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public GenericListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {
        setFastScrollEnabled(true);
        setFastScrollAlwaysVisible(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        // Single choice keeps at most one row checked.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (dpadLongPressEnabled) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && rightLongPressListener != null) {
                Boolean consumed = handleDpadKey(KeyEvent.KEYCODE_DPAD_RIGHT, event);
                // A null result means the hold passed the long-press threshold, so the listener's
                // result decides whether the event is consumed.
                if (consumed == null) {
                    return rightLongPressListener.onDpadRightLongPress();
                }
                return consumed;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && leftLongPressListener != null) {
                Boolean consumed = handleDpadKey(KeyEvent.KEYCODE_DPAD_LEFT, event);
                if (consumed == null) {
                    return leftLongPressListener.onDpadLeftLongPress();
                }
                return consumed;
            }
        }

        if (consumedKeyCodes != null && consumedKeyCodes.length != 0) {
            for (int consumedKeyCode : consumedKeyCodes) {
                if (keyCode == consumedKeyCode) {
                    return true;
                }
            }
        }

        // remember the last action so wrap-around only happens on a fresh key press
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            pendingAction = event.getAction();
            return super.dispatchKeyEvent(event);
        }

        // True on the first DOWN after any other action, and false on auto-repeat DOWNs.
        boolean fromPrevious = pendingAction != KeyEvent.ACTION_DOWN;
        pendingAction = KeyEvent.ACTION_DOWN;

        if (this.getAdapter() == null) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // Up on the first row wraps to the last row on a fresh press; repeats are swallowed,
            // so holding the key stops at the top.
            if (this.getSelectedItemPosition() == 0) {
                if (fromPrevious) {
                    setSelection(this.getAdapter().getCount() - 1);
                }
                return true;
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            int position = this.getSelectedItemPosition();
            if (position == this.getAdapter().getCount() - 1) {
                // Requiring a position above 0 leaves a single-row list on default handling. With
                // five rows, a fresh down on row 4 selects row 0.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && position > 0) {
                    if (fromPrevious) {
                        setSelection(0);
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setEnableDpadLongPressListeners(boolean enable) {
        this.dpadLongPressEnabled = enable;
    }


    /**
     * Returns null to fire a long press, or otherwise whether the event is consumed. The first
     * DOWN starts the clock. A repeat held past 650 ms, say at 700 ms, sets longPressFired, resets
     * the clock and returns null, so holding on can fire again later. Shorter repeats are
     * swallowed.
     */
    private Boolean handleDpadKey(int keyCode, KeyEvent event) {
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            if (pressStartTime == 0) {
                pressStartTime = System.currentTimeMillis();
            }

            long held = System.currentTimeMillis() - pressStartTime;
            if (held > 650) {
                longPressFired = true;
                pressStartTime = 0;
                return null;
            }
        }

        if (action == KeyEvent.ACTION_UP) {
            if (longPressFired) {
                resetLongPress();
                // After a long press, the release is consumed and no move happens.
                return true;
            }

            // No long press → treat as a normal click
            resetLongPress();
            // The move is delivered on release as a synthetic DOWN sent to ListView directly, so
            // this class's own wrap and swallow rules are bypassed.
            return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }

        // Ignore repeated DOWNs
        return true;
    }

    private void resetLongPress() {
        pressStartTime = 0;
        longPressFired = false;
    }
}

package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that lets one outside handler see each key and touch event before normal dispatch to
 * children.
 */
public class ScreenLayout extends FrameLayout {

    private KeyEventHandler keyEventHandler;

    private TouchEventHandler touchEventHandler;

    public ScreenLayout(final Context context) {
        super(context);
    }

    public ScreenLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one handler is kept: setting another replaces it, and null restores plain dispatch.
     */
    public void setDispatchKeyEventHandler(final KeyEventHandler handler) {
        keyEventHandler = handler;
    }


    public void setDispatchTouchEventHandler(final TouchEventHandler handler) {
        this.touchEventHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (keyEventHandler != null) {
            // Children get the key only when the handler returns false. A handled key never
            // reaches the focused view.
            return keyEventHandler.handleKey(event) || super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEventHandler != null) {
            // Same rule for touches: returning true consumes the event and children never see it.
            return !touchEventHandler.handleTouch(event) ? super.dispatchTouchEvent(event) : true;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface KeyEventHandler {

        /**
         * Handle a given key event. This handler is called before the usual {@link android.view.View#dispatchKeyEvent(KeyEvent)}
         * dispatching is applied.
         *
         * @param event the key event to dispatch.
         * @return <code>true</code> if the event has been handled and no further dispatch is required, <code>false</code>
         * otherwise.
         */
        boolean handleKey(KeyEvent event);

    }

    public interface TouchEventHandler {

        /**
         * Handle a given touch event. This handler is called before the usual {@link android.view.View#dispatchTouchEvent(MotionEvent)}
         * dispatching is applied.
         *
         * @param event the touch event to dispatch.
         * @return <code>true</code> if the event has been handled and no further dispatch is required, <code>false</code>
         * otherwise.
         */
        boolean handleTouch(MotionEvent event);

    }

}

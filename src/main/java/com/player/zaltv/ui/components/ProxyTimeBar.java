/*
 * Mirrors a DefaultTimeBar onto an optional delegate bar. When a delegate is present, each state
 * setter, the enabled flag and the draw call go to the delegate first and then to this bar. Touch
 * and key input go to the delegate alone. Measurement, layout and size changes stay with this bar.
 * Accessibility events and node info are filled by both bars, while an accessibility action must
 * succeed on both.
 */
package com.player.zaltv.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

/**
 * A {@link DefaultTimeBar} that forwards its state and events to a delegate time bar.
 */
public class ProxyTimeBar extends DefaultTimeBar {

    interface ProxyTimeBarListener {
    }

    /**
     * Null means this bar behaves as a plain DefaultTimeBar. Every forwarding method checks it
     * before use.
     */
    private DefaultTimeBar delegate;
    private ProxyTimeBarListener proxyListener;

    /**
     * Set only when a listener is added while there is no delegate. With a delegate, the listener
     * goes to the delegate and this field keeps its old value. In both cases the base class also
     * registers it.
     */
    private TimeBar.OnScrubListener scrubListener;

    public ProxyTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegate first, then this bar, so both show the same value. For example, setPosition(5000)
     * puts the delegate at 5000 ms before this bar moves there too.
     */
    @Override
    public void setPosition(long position) {
        if (delegate != null) {
            delegate.setPosition(position);
        }
        super.setPosition(position);
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        if (delegate != null) {
            delegate.setBufferedPosition(bufferedPosition);
        }
        super.setBufferedPosition(bufferedPosition);
    }

    @Override
    public void setDuration(long durationMs) {
        if (delegate != null) {
            delegate.setDuration(durationMs);
        }
        super.setDuration(durationMs);
    }

    public void setProxyTimeBarListener(ProxyTimeBarListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    @Override
    public void addListener(TimeBar.OnScrubListener listener) {
        if (delegate != null) {
            delegate.addListener(listener);
        } else {
            this.scrubListener = listener;
        }
        super.addListener(listener);
    }

    @Override
    public void setKeyTimeIncrement(long time) {
        if (delegate != null) {
            delegate.setKeyTimeIncrement(time);
        }
        super.setKeyTimeIncrement(time);
    }

    @Override
    public void setKeyCountIncrement(int count) {
        if (delegate != null) {
            delegate.setKeyCountIncrement(count);
        }
        super.setKeyCountIncrement(count);
    }

    @Override
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups,
                                  int adGroupCount) {
        if (delegate != null) {
            delegate.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupCount);
        }
        super.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupCount);
    }

    /**
     * Keeps both bars enabled or disabled together, so the delegate never accepts input that this
     * bar would refuse.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * The delegate paints onto this bar's canvas first and this bar paints over it. Lint's
     * WrongCall check flags a direct onDraw call, hence the suppression.
     */
    @SuppressLint("WrongCall")
    @Override
    public void onDraw(Canvas canvas) {
        if (delegate != null) {
            delegate.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * With a delegate, touches go only to it and its return value is reported; without one, this
     * bar handles them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return delegate != null ? delegate.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * Key presses are handled the same way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate != null ? delegate.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    /**
     * Passes straight to the base class. The delegate is not measured, laid out or resized here,
     * so it keeps whatever bounds it has of its own.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * This bar fills the event after the delegate, so any field both set ends up with this bar's
     * value.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        if (delegate != null) {
            delegate.onInitializeAccessibilityEvent(event);
        }
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        if (delegate != null) {
            delegate.onInitializeAccessibilityNodeInfo(info);
        }
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * Because of the short-circuit, the delegate is asked only if this bar handled the action. The
     * result is true only when both did, or this bar alone when there is no delegate.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        return super.performAccessibilityAction(action, args) && (delegate == null || delegate.performAccessibilityAction(action, args));
    }
}

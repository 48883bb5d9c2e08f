/*
 * Text view that copies each text it is given to proxyTarget, when that field is set, before
 * showing the text itself.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ProxyTextView extends AppCompatTextView {

    private TextView proxyTarget;

    public ProxyTextView(Context context) {
        super(context);
    }

    public ProxyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if(proxyTarget != null) {
            // Only the characters are passed on; the buffer type applies to this view alone.
            proxyTarget.setText(text);
        }
        super.setText(text, type);
    }
}

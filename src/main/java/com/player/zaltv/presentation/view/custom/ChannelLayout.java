/*
 * A RelativeLayout subclass that adds no behaviour of its own; each of its three constructors
 * passes its arguments straight to the matching superclass constructor.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChannelLayout  extends RelativeLayout
{
    public ChannelLayout(Context context)
    {
        super(context);
    }

    public ChannelLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChannelLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}

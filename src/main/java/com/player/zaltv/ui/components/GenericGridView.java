/*
 * Grid view that turns on fast scrolling and draws its scroll bars as overlays outside the
 * padding, whichever constructor creates it.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GenericGridView extends GridView {

    public GenericGridView(Context context) {
        super(context);
        configure();
    }

    public GenericGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public GenericGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    /**
     * Every constructor calls this once the superclass is set up.
     */
    private void configure() {
        setFastScrollEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    }
}

/*
 * A LinearLayoutManager that offers only the four-argument inflation constructor and passes it
 * unchanged to the superclass.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {
    public LayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

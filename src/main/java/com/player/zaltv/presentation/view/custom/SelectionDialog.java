/*
 * Creates an AppCompatDialog themed with the SelectionDialog style; it adds nothing beyond that
 * theme.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.play.iptvshqip.R;

/**
 * The untitled dialog in which the guide's day and group pickers show their lists.
 */
public class SelectionDialog extends AppCompatDialog {

    public SelectionDialog(Context context) {
        super(context, R.style.SelectionDialog);
    }
}

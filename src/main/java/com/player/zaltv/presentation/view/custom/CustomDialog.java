/*
 * Creates an AppCompatDialog themed with the SelectionDialog style, the same style the guide's
 * pickers use.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.play.iptvshqip.R;

/**
 * The untitled dialog that holds the player's track selection.
 */
public class CustomDialog extends AppCompatDialog {

    public CustomDialog(Context context) {
        super(context, R.style.SelectionDialog);
    }
}

/*
 * Shows a fragment-based screen whose whole content comes from the vertical_grid layout, with no
 * logic of its own.
 */
package com.player.zaltv.presentation.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.play.iptvshqip.R;

public class BrowseActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vertical_grid);
    }

}

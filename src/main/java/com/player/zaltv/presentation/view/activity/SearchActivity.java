/*
 * Shows the search screen from activity_search and implements the item-click callback. A clicked
 * position opens PlaybackActivity with that playlist_position, and the activity then finishes,
 * with a transition on API 21 and above.
 */
package com.player.zaltv.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.util.Util;
import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;
import com.player.zaltv.presentation.view.fragments.SearchFragmentLegacy;
import com.player.zaltv.util.UiHelper;

public class SearchActivity extends FragmentActivity implements LeanbackRecyclerView.ItemClickListener {
    private SearchFragmentLegacy searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        UiHelper.applyTvTheme(this);
        setContentView(R.layout.activity_search);
        searchFragment = (SearchFragmentLegacy) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("playlist_position", position);
        startActivity(intent);

        // finishAfterTransition exists only from API 21, hence the SDK check.
        if (Util.SDK_INT > 20) {
            finishAfterTransition();
        } else {
            finish();
        }
    }
}

/*
 * Checks the channel search screen under Robolectric on a 1280x720 landscape configuration. Before
 * each test, three channels are stored, the search activity is built, and its input field and
 * result list are looked up. The tests type queries and wait until the rendered rows match. The
 * last test presses D-pad center on a result and inspects the playback intent that was started.
 */
package com.player.zaltv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.ScreenTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Channel search over the channels the sync stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchActivityTest {
    SearchActivity activity;
    EditText field;
    RecyclerView results;

    @Before
    public void open() throws Exception {
        // Runs before the channels are stored and the activity is built, so whatever it clears
        // cannot wipe the channels this test adds.
        ScreenTests.reset();
        // Two names contain "news" in different letter case, which the matching tests rely on;
        // "news two" is third in this stored order, at index 2.
        ScreenTests.storeChannels(RuntimeEnvironment.getApplication(),
                "News One|News|news1", "Sport One|Sport|sport1", "news two|News|news2");
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        field = activity.findViewById(R.id.searchText);
        results = activity.findViewById(R.id.recycler_view);
    }

    /**
     * Lays the list out first so the RecyclerView has child rows to read, then joins each row as
     * "number name" with ", ". These rows have an empty number, so two matches give " News One,
     * news two".
     */
    String shown() {
        ScreenTests.layout(activity);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            out.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.channelNumber)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.channelName)).getText());
        }
        return out.toString();
    }

    /**
     * Filtering may finish later, so this polls until the rows match; the assertion that follows
     * still fails with both strings if the wait ended without a match.
     */
    void type(String text, String expected) throws InterruptedException {
        field.setText(text);
        ScreenTests.waitFor(() -> expected.equals(shown()));
        assertEquals(expected, shown());
    }

    @Test
    public void typingListsTheMatchingChannels() throws Exception {
        // A lower-case query finds "News One", so matching ignores case; the second query shows
        // that surrounding spaces are trimmed.
        type("news", " News One,  news two");
        type("  sport ", " Sport One");
    }

    @Test
    public void noMatchAndAnEmptyFieldShowNothing() throws Exception {
        type("news", " News One,  news two");
        type("weather", "");
        type("news", " News One,  news two");
        // An empty query shows no channels rather than the whole list, and a query that had no
        // matches does not stop later queries from matching again.
        type("", "");
    }

    @Test
    public void centerOnAResultPlaysThatChannel() throws Exception {
        type("news two", " news two");
        // The list takes focus so the center key reaches its selected row; both the down and up
        // events are sent, and the main looper is idled so any posted click runs before the
        // started intent is read.
        results.requestFocus();
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        // The position is the channel's place in the stored list (2), not its place in the
        // filtered results (0).
        assertEquals(2, started.getIntExtra("playlist_position", -1));
    }
}

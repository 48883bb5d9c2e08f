/*
 * Robolectric tests for the TV guide on a 1280x720 landscape device with a D-pad. Before each
 * test, two channels and a schedule around the current half hour are written through ProgramDao,
 * and the activity is built and drawn until its grid holds one row per channel. Helpers flatten
 * the grid rows, the header and the time labels into strings, and they send D-pad presses to the
 * grid and redraw after each one, so the assertions compare text. Another helper opens a picker
 * dialog, lays it out by hand and picks an entry with the remote. The tests cover the visible
 * window, key moves and window shifts, the day and group pickers, and starting playback.
 */
package com.player.zaltv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.play.iptvshqip.R;
import com.player.zaltv.ScreenTests;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.TempProgram;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The TV guide over channels and programmes stored as the sync stores them, driven with a D-pad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi-dpad")
public class EpgActivityTest {
    /**
     * One hour in milliseconds. HOUR / 2 is the half-hour step that the schedule, the cells and
     * the time labels are built on.
     */
    static final long HOUR = 3600_000L;
    /**
     * The activity, its guide grid and windowStart are set in open() and shared by every test.
     * windowStart is the half-hour boundary the schedule was built around, and it is expected as
     * the first time label.
     */
    EpgActivity activity;
    RecyclerView grid;
    long windowStart;

    /**
     * Builds an unsaved TempProgram for the channel with this tvg id. The description is always
     * the title plus " description", which the header assertions rely on, as in "Match
     * description".
     */
    static TempProgram program(String tvgId, String title, long start, long end) {
        TempProgram p = new TempProgram();
        p.channelTvgId = tvgId;
        p.title = title;
        p.description = title + " description";
        p.start = start;
        p.end = end;
        return p;
    }

    @Before
    public void open() throws Exception {
        ScreenTests.reset();
        ScreenTests.storeChannels(RuntimeEnvironment.getApplication(), "News One|News|news", "Sport One|Sport|sport");
        long now = System.currentTimeMillis();
        // Integer division floors now to a multiple of 30 minutes since the epoch; for example,
        // 10:47:12 becomes 10:30:00.
        long halfHour = now / (HOUR / 2) * (HOUR / 2);
        List<TempProgram> programs = new ArrayList<>();
        // Ten back-to-back half-hour programmes, "News -2" to "News 7", run on news from one hour
        // before halfHour to four hours after it. "News 0" starts at halfHour and covers now.
        for (int i = -2; i < 8; i++) {
            programs.add(program("news", "News " + i, halfHour + i * HOUR / 2, halfHour + (i + 1) * HOUR / 2));
        }
        // One three-hour programme runs on sport from an hour before halfHour to two hours after
        // it. It covers now and fills the whole visible window as a single cell, and its
        // 180-minute length shows in the header.
        programs.add(program("sport", "Match", halfHour - HOUR, halfHour + 2 * HOUR));
        ProgramDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getProgramDao();
        // The three DAO calls run in this order before the activity is built, so the screen's
        // first query reads a finished schedule.
        dao.insertAll(programs);
        dao.prune();
        dao.reset();
        windowStart = halfHour;
        activity = Robolectric.buildActivity(EpgActivity.class).setup().get();
        grid = activity.findViewById(R.id.epg_recycler_view);
        // One draw lets the grid lay out, and the wait then redraws on each check until both
        // channel rows are attached.
        draw();
        ScreenTests.waitFor(() -> { draw(); return grid.getChildCount() == 2; });
    }

    /**
     * Lays the activity out, fires the pre-draw listeners that layout alone does not dispatch,
     * then runs queued main-looper work so that posted updates land before the next assertion.
     */
    void draw() {
        View root = ScreenTests.layout(activity);
        root.getViewTreeObserver().dispatchOnPreDraw();
        ShadowLooper.idleMainLooper();
    }

    /** The programme titles of each row, "|" between cells, ";" between rows. */
    String rows() {
        // Each row starts with "channel: ", and rows are joined by "; " with a space. A cell whose
        // view carries no Program under epg_channel_selected_program prints "-", so gaps show in
        // the text. For the setup data the result is "News One: News 0|News 1|News 2|News 3; Sport
        // One: Match".
        StringBuilder out = new StringBuilder();
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup programs = grid.getChildAt(r).findViewById(R.id.epg_programs_view);
            out.append(r > 0 ? "; " : "").append(((TextView) grid.getChildAt(r).findViewById(R.id.epg_channel_name)).getText()).append(": ");
            for (int i = 0; i < programs.getChildCount(); i++) {
                // Only the grid's attached children are walked, so rows scrolled out of the grid
                // are absent from the string.
                Program p = (Program) programs.getChildAt(i).getTag(R.id.epg_channel_selected_program);
                out.append(i > 0 ? "|" : "").append(p == null ? "-" : p.title);
            }
        }
        return out.toString();
    }

    /**
     * The id must name a TextView in the activity; otherwise the cast or the call on a missing
     * view throws.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A full press, down then up, goes to the grid rather than to the activity, so the grid's own
     * focus handling decides the move. The redraw then brings the header and the rows up to date.
     */
    void key(int keyCode) {
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        draw();
    }

    String header() {
        // Title, duration, description and channel are joined by " / ", which the tests split on
        // to pull out the duration.
        return text(R.id.epg_header_program_title) + " / " + text(R.id.epg_header_program_duration) + " / "
                + text(R.id.epg_header_program_description) + " / " + text(R.id.epg_header_program_channel_name);
    }

    @Test
    public void gridShowsRowsOfProgrammesAndUpDownMoveBetweenChannels() {
        // The window spans two hours: four half-hour News cells starting with the one on now, and
        // Match as one cell across all of them.
        assertEquals("News One: News 0|News 1|News 2|News 3; Sport One: Match", rows());
        // The labels use "h:mm a" in the US locale, so 14:30 reads "2:30 PM". Segment 4 is three
        // half hours after windowStart.
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("h:mm a", java.util.Locale.US);
        assertEquals(time.format(new java.util.Date(windowStart)), text(R.id.epg_time_segment_1));
        assertEquals(time.format(new java.util.Date(windowStart + 3 * HOUR / 2)), text(R.id.epg_time_segment_4));
        assertTrue(activity.findViewById(R.id.epg_time_indicator).getTranslationX() > 0);
        // Each time label stands over the half-hour cell it names.
        ViewGroup cells = grid.getChildAt(0).findViewById(R.id.epg_programs_view);
        // Label i must sit over cell i of the first row, since each News cell is exactly one half
        // hour long.
        int[] labels = {R.id.epg_time_segment_1, R.id.epg_time_segment_2, R.id.epg_time_segment_3, R.id.epg_time_segment_4};
        // Reused buffers for getLocationInWindow, which writes x into index 0 and y into index 1.
        int[] label = new int[2], cell = new int[2];
        for (int i = 0; i < 4; i++) {
            activity.findViewById(labels[i]).getLocationInWindow(label);
            cells.getChildAt(i).getLocationInWindow(cell);
            // Only x is compared, with 10 pixels of slack.
            assertTrue("label " + i + " at " + label[0] + ", cell at " + cell[0], Math.abs(label[0] - cell[0]) <= 10);
        }

        // DOWN moves to Sport One, whose only cell is Match.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The header's start time uses the zero-padded "hh:mm a", unlike the labels. Match started
        // an hour before windowStart, so a 10:30 AM window gives "09:30 AM".
        String sport = new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US).format(new java.util.Date(windowStart - HOUR));
        assertTrue(header(), header().startsWith("Match / " + sport));
        // Splitting on " / " takes the duration text from the header itself, so only the title,
        // description and channel are pinned exactly here.
        assertEquals("Match / " + header().split(" / ")[1] + " / Match description / Sport One", header());
        // Three hours is 3 * 60 = 180 minutes.
        assertTrue(header().contains("180 min"));
        // UP brings focus back to the News row, on News 0.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("News 0", text(R.id.epg_header_program_title));
        assertEquals("News One", text(R.id.epg_header_program_channel_name));

        // The now line keeps being placed after the guide was paused and resumed.
        View line = activity.findViewById(R.id.epg_time_indicator);
        // onPause and onResume are called directly. The line is then hidden by hand, so only work
        // that runs within the next 400 ms of looper time can make it visible again.
        activity.onPause();
        activity.onResume();
        line.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, line.getVisibility());
    }

    @Test
    public void leftRightMoveBetweenProgrammesAndShiftTheWindow() {
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("h:mm a", java.util.Locale.US);
        // Three RIGHT presses move across the visible cells News 1 to News 3, and the first label
        // shows that the window has not moved.
        for (int i = 1; i <= 3; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("News " + i, text(R.id.epg_header_program_title));
        }
        assertEquals(time.format(new java.util.Date(windowStart)), text(R.id.epg_time_segment_1));
        // A fourth RIGHT passes the last visible cell, so the window advances by half an hour and
        // now shows News 1 to News 4.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("News 4", text(R.id.epg_header_program_title));
        assertEquals(time.format(new java.util.Date(windowStart + HOUR / 2)), text(R.id.epg_time_segment_1));
        assertTrue(rows(), rows().startsWith("News One: News 1|News 2|News 3|News 4;"));
        // LEFT retraces to News 1 inside the shifted window. One more LEFT goes past the window's
        // first cell and shifts the window back to windowStart, with News 0 focused.
        for (int i = 3; i >= 1; i--) {
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals("News " + i, text(R.id.epg_header_program_title));
        }
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(time.format(new java.util.Date(windowStart)), text(R.id.epg_time_segment_1));
        assertEquals("News 0", text(R.id.epg_header_program_title));
    }

    /** Picks an entry of the dialog that the click opened, with the remote, and returns its labels. */
    List<String> pick(int opener, String tag, int listId, int position) {
        // The click shows a DialogFragment. Idling the main looper runs the pending transaction,
        // so the dialog can then be found by its tag.
        activity.findViewById(opener).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = dialog.getDialog().findViewById(listId);
        View decor = dialog.getDialog().getWindow().getDecorView();
        // A dialog's window is not laid out with the activity, so its decor is measured here at
        // most 600 by 720 pixels and laid out at its measured size. Without this, the list has no
        // attached children to read and nothing to take keys.
        decor.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        List<String> labels = new ArrayList<>();
        // Labels are read before any key press, from the attached rows only, and every row must be
        // a TextView.
        for (int i = 0; i < list.getChildCount(); i++) labels.add(((TextView) list.getChildAt(i)).getText().toString());
        // position DOWN presses from the first row, then CENTER picks that row. The last idle runs
        // whatever the pick posts.
        for (int i = 0; i < position; i++) {
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper();
        return labels;
    }

    @Test
    public void dayPickerShowsThatDaysProgrammes() throws Exception {
        // Local midnight today plus 24 hours gives the start time used for tomorrow's programme.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        long tomorrow = midnight.getTimeInMillis() + 24 * HOUR;
        ProgramDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getProgramDao();
        // A one-hour Late Match is added on sport after the activity is built.
        // notifyDataSetChanged rebinds the grid, and the day pick below is what has to bring it
        // into view.
        dao.insertAll(java.util.Collections.singletonList(program("sport", "Late Match", tomorrow, tomorrow + HOUR)));
        dao.prune();
        grid.getAdapter().notifyDataSetChanged();

        // Index 1 is one DOWN from the first entry, which must be tomorrow's label as
        // ProgramTimeline.formatDay writes it. The list must offer six days in all.
        List<String> days = pick(R.id.date_picker, "SelectDayDialogFragment", R.id.days_list, 1);
        assertEquals(6, days.size());
        assertEquals(com.player.zaltv.presentation.startup.ProgramTimeline.formatDay(new java.util.Date(tomorrow)), days.get(1));
        draw();
        // The picker button then shows the chosen day, and the last row holds only Late Match.
        assertEquals(days.get(1), text(R.id.date_picker));
        assertTrue(rows(), rows().endsWith("Sport One: Late Match"));
    }

    @Test
    public void groupPickerShowsOnlyThatGroupsChannels() throws Exception {
        // Index 3 is Sport, after Favorites, All Channels and News. Favorites is listed even
        // though no favourites are stored.
        List<String> groups = pick(R.id.channel_filter, "SelectDialogFragment", R.id.groups_list, 3);
        assertEquals(java.util.Arrays.asList("Favorites", "All Channels", "News", "Sport"), groups);
        // The filter can apply after the pick returns, so draws repeat until only the Sport row
        // remains.
        ScreenTests.waitFor(() -> { draw(); return rows().equals("Sport One: Match"); });
        assertEquals("Sport One: Match", rows());
        assertEquals("Sport", text(R.id.channel_filter_text));
    }

    @Test
    public void centerOnAChannelPlaysIt() {
        // DOWN focuses Sport One, the second channel. CENTER on it must start PlaybackActivity
        // with playlist_position and group_position both set to 1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("playlist_position", -1));
        assertEquals(1, started.getIntExtra("group_position", -1));
    }
}

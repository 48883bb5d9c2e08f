/*
 * Robolectric tests for the player screen, run against a MockWebServer that serves an M3U
 * playlist, an XMLTV guide and stream manifests, and records every other request with its
 * User-Agent. open() builds the account JSON with Gson, stores what activation hands on, and
 * builds the activity. It then runs MainService's onHandleIntent by reflection on its own thread,
 * so the sync fills the database while the test thread drives the main looper. Helpers read the
 * channel list, press remote keys and lay out. The tests cover the list, groups, favourites,
 * programme info, the menu, volume, restoring state, stream kinds, channel switching, track
 * selection, and the paths back to StartupActivity.
 */
package com.player.zaltv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.services.MainService;
import com.player.zaltv.presentation.view.fragments.PlaylistFragment;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** PlaybackActivity opened behind the activation check, with the account a successful activation hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlaybackActivityTest {
    /**
     * Three channels in two groups, and only News One carries its own user-agent. The placeholder
     * host is swapped for the server's base URL when the list is served. news1.m3u8 gets a master
     * playlist, while the DASH and Smooth manifest paths fall through to 404.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"news\" tvg-logo=\"\" user-agent=\"Box/1\" group-title=\"News\",News One\nhttp://127.0.0.1:1/news1.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"news2\" group-title=\"News\",News Two\nhttp://127.0.0.1:1/news2.mpd\n"
            + "#EXTINF:-1 tvg-id=\"sport\" group-title=\"Sport\",Sport One\nhttp://127.0.0.1:1/sport1.ism/Manifest\n";

    /**
     * Started in setUp and shut down in tearDown; its URL is only known after start.
     */
    final MockWebServer server = new MockWebServer();
    /**
     * Tests may replace guide, playlistText and accountExtra before calling open(), to change what
     * the server serves and what the account carries. A null playlistText makes the list request
     * answer 404.
     */
    String guide = "<tv></tv>";
    String playlistText = PLAYLIST;
    String accountExtra = "";
    /**
     * The server's dispatcher thread adds to this list while the test thread reads it. Iterating
     * it needs the list's lock or a copy, as requested() and the frequency checks use.
     */
    final java.util.List<String> streamRequests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    Application app;
    /**
     * Set by open() and joined in tearDown, so a running sync never spills into the next test.
     */
    Thread serviceThread;
    ActivityController<PlaybackActivity> controller;
    PlaybackActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.player.zaltv.ScreenTests.reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Guide requests are answered first and are not recorded. Every other request is
                // logged as "path agent", for example "/news1.m3u8 Box/1", before its response is
                // chosen.
                if (request.getPath().equals("/guide.xml")) return new MockResponse().setBody(guide);
                streamRequests.add(request.getPath() + " " + request.getHeader("User-Agent"));
                // The WAV is served with an audio content type and gives the track-selection test
                // a playable audio-only stream.
                if (request.getPath().equals("/radio.wav")) {
                    return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new okio.Buffer().write(wav()));
                }
                if (request.getPath().equals("/news1.m3u8")) {
                    // A master playlist with one variant, so a player that follows it asks next
                    // for media.m3u8 next to news1.m3u8. That path then gets 404.
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nmedia.m3u8\n");
                }
                // The playlist is rewritten on each request, so its stream URLs point at this
                // server. Any other path gets 404.
                return request.getPath().equals("/list.m3u") && playlistText != null ? new MockResponse().setBody(playlistText.replace("http://127.0.0.1:1/", server.url("/").toString()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // The service runs on its own thread, as an IntentService does; it ends before the next test.
        if (serviceThread != null) serviceThread.join(20000);
        // A test may already have destroyed the activity, and one test never sets a controller, so
        // only a live activity is run down. The short-circuit also keeps activity from being read
        // when controller is null.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        server.shutdown();
        // Runs last, after the service thread has ended and the server is down, so no query is
        // still running on the instances being cleared.
        AppDatabase.clearInstances();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        com.player.zaltv.ScreenTests.waitFor(condition);
    }

    /** Opens the screen as StartupActivity does and runs the sync it starts. */
    void open() throws Exception {
        // accountExtra is spliced in before "playlist", so it must be empty or end with a comma.
        // The server URLs are only known now, after start.
        AccountInfo account = new Gson().fromJson("{\"result\":1,\"userAgents\":[\"Account/2\"]," + accountExtra + "\"playlist\":[\"" + server.url("/list.m3u") + "\"],\"epg_url\":\"" + server.url("/guide.xml") + "\"}", AccountInfo.class);
        // What a successful activation stores and hands on.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epg_urls", account.getEpgUrl()).commit();
        com.player.zaltv.MainApplication.setAccountInfo(account);
        // The parsed account travels as the "response" extra, and needs_on_boarding is false.
        Intent intent = new Intent(app, PlaybackActivity.class).putExtra("response", account).putExtra("needs_on_boarding", false);
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        activity = controller.get();
        // The sync starts once the list and the groups have come from the database.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // getNextStartedService takes the intent peeked above. Robolectric records started
        // services but does not run them, so the test runs this one itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        // create runs the service's onCreate. onHandleIntent is not public, so it is reached by
        // reflection and invoked on its own thread.
        MainService mainService = Robolectric.buildService(MainService.class, service).create().get();
        serviceThread = new Thread(() -> {
            try {
                java.lang.reflect.Method m = MainService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                m.setAccessible(true);
                m.invoke(mainService, service);
            } catch (Exception e) {
                // The exception is thrown on the service thread only. The test thread sees a
                // failed sync through its assertions, not as an exception.
                throw new RuntimeException(e);
            } finally {
                // onDestroy runs whether or not the handling failed.
                mainService.onDestroy();
            }
        });
        serviceThread.start();
    }

    /**
     * Returns the first PlaylistFragment the fragment manager holds, or null before one is added.
     * Callers call methods on it directly, so they may only run once it exists.
     */
    PlaylistFragment playlist() {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaylistFragment) return (PlaylistFragment) f;
        }
        return null;
    }

    /**
     * Keys go to the activity, unlike in the guide tests, so the activity's own key handling
     * routes them. The idle runs what the press posts.
     */
    void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the channel rows that the list shows, as "number name". */
    String rows() {
        // Each row reads like "01 News One". Only attached rows are read, so the list must have
        // been laid out first.
        StringBuilder out = new StringBuilder();
        androidx.recyclerview.widget.RecyclerView list = playlist().playlistView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(com.play.iptvshqip.R.id.channelNumber)).getText())
                    .append(' ').append(((TextView) row.findViewById(com.play.iptvshqip.R.id.channelName)).getText());
        }
        return out.toString();
    }

    void layout() {
        com.player.zaltv.ScreenTests.layout(activity);
        ShadowLooper.idleMainLooper();
    }

    PlaybackActivity openAndWait() throws Exception {
        open();
        // Three items means all three playlist channels have reached the adapter.
        waitFor(() -> playlist().adapter != null && playlist().adapter.getItemCount() >= 3);
        return activity;
    }

    void showList() {
        // CENTER on the player shows the channel list, which starts hidden.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        layout();
    }

    /** Selects a group with LEFT/RIGHT on the list and waits until the list shows its channels. */
    void group(int keyCode, String name, String expectedRows) throws InterruptedException {
        // The group switch and the list refresh can lag the key press, so each check lays out
        // again until both the group name and the rows match. The assertion then repeats the rows
        // check outside the wait.
        key(keyCode);
        waitFor(() -> {
            layout();
            return name.equals(playlist().getCurrentGroupName()) && rows().equals(expectedRows);
        });
        assertEquals(expectedRows, rows());
    }

    @Test
    public void channelListShowsNumbersNamesAndLogosAndMovesWithTheRemote() throws Exception {
        openAndWait();
        assertTrue(playlist().isHidden());
        showList();
        assertFalse(playlist().isHidden());
        assertEquals("01 News One, 02 News Two, 03 Sport One", rows());
        TextView number = playlist().playlistView.getChildAt(0).findViewById(com.play.iptvshqip.R.id.channelNumber);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which must be a
        // TextDrawable; News One's tvg-logo is empty.
        assertTrue(number.getCompoundDrawables()[2] instanceof com.amulyakhare.textdrawable.TextDrawable);
        assertEquals(0, playlist().adapter.getSelectedPosition());
        // Two DOWN presses from 0 select 2, Sport One, and UP returns to 1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, playlist().adapter.getSelectedPosition());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, playlist().adapter.getSelectedPosition());
    }

    @Test
    public void aRecreatedScreenBuildsItsFragmentsAgain() throws Exception {
        openAndWait();
        // The sync must have ended before recreate, so the rebuilt fragments load the finished
        // list.
        waitFor(() -> !MainService.isRunning());
        // recreate destroys and rebuilds the activity, so the reference is taken again from the
        // controller.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> playlist() != null && playlist().adapter != null && playlist().adapter.getItemCount() >= 3);
        showList();
        assertEquals("01 News One, 02 News Two, 03 Sport One", rows());
    }

    @Test
    public void leftAndRightSwitchGroups() throws Exception {
        openAndWait();
        showList();
        // The list starts on All Channels. RIGHT steps to News and then Sport, and LEFT walks back
        // through All Channels to Favorites, which is empty.
        group(KeyEvent.KEYCODE_DPAD_RIGHT, "News", "01 News One, 02 News Two");
        group(KeyEvent.KEYCODE_DPAD_RIGHT, "Sport", "03 Sport One");
        group(KeyEvent.KEYCODE_DPAD_LEFT, "News", "01 News One, 02 News Two");
        group(KeyEvent.KEYCODE_DPAD_LEFT, "All Channels", "01 News One, 02 News Two, 03 Sport One");
        group(KeyEvent.KEYCODE_DPAD_LEFT, "Favorites", "");
    }

    void longCenter() throws InterruptedException {
        // A held key is simulated: a first down, a 700 ms pause, a second down with repeat count
        // 1, and then the up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Thread.sleep(700);
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper();
    }

    java.util.List<String> favourites() {
        // The stream URLs of the channels stored as favourites.
        return AppDatabase.getInstance(app).getChannelDao().getFavoriteUris();
    }

    @Test
    public void longCenterAddsAndRemovesAFavourite() throws Exception {
        openAndWait();
        // The sync has to end before favourites are changed, as in every test here that writes
        // them.
        waitFor(() -> !MainService.isRunning());
        showList();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        longCenter();
        waitFor(() -> favourites().size() == 1);
        // The favourite is stored by its stream URL, which includes the server's port, so the
        // expected value is built from the server.
        assertEquals(java.util.Arrays.asList(server.url("/news2.mpd").toString()), favourites());
        assertEquals("Added `News Two`", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // In Favorites the number text is empty, hence the leading space in " News Two".
        group(KeyEvent.KEYCODE_DPAD_LEFT, "Favorites", " News Two");

        // The same long press on the row in Favorites removes it again.
        longCenter();
        waitFor(() -> favourites().isEmpty());
        assertEquals("Removed `News Two`", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedChannelShowsTheProgrammeNowOn() throws Exception {
        // The guide times are written as yyyyMMddHHmmss plus a zone offset. The programme started
        // four minutes ago and ends in six, so it lasts 10 minutes and is about 40 percent done.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        long now = System.currentTimeMillis();
        guide = "<tv><programme channel=\"news2\" start=\"" + f.format(new java.util.Date(now - 4 * 60_000L)) + "\" stop=\""
                + f.format(new java.util.Date(now + 6 * 60_000L)) + "\"><title>Evening News</title></programme></tv>";
        openAndWait();
        showList();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        TextView title = activity.findViewById(com.play.iptvshqip.R.id.program_title);
        waitFor(() -> "Evening News".equals(title.getText().toString()));
        assertEquals("Evening News", title.getText().toString());
        String hours = ((TextView) activity.findViewById(com.play.iptvshqip.R.id.program_hours)).getText().toString();
        assertTrue(hours, hours.endsWith("| 10 Minutes"));
        int progress = ((android.widget.ProgressBar) activity.findViewById(com.play.iptvshqip.R.id.program_progress)).getProgress();
        // The expected progress is worked out from the stored times at the moment of reading. For
        // example, 4 of 10 minutes gives 240000 * 100 / 600000 = 40, and one point of slack covers
        // the time that passes between the two reads.
        com.player.zaltv.model.io.models.database.channel.Program stored = AppDatabase.getInstance(app).getProgramDao().findProgram("news2", System.currentTimeMillis());
        long expected = (System.currentTimeMillis() - stored.start) * 100 / (stored.end - stored.start);
        assertTrue("progress " + progress + " expected " + expected, Math.abs(progress - expected) <= 1);
    }

    @Test
    public void backOpensTheMenuWhoseItemsOpenTheScreens() throws Exception {
        openAndWait();
        android.widget.GridView menu = activity.findViewById(com.play.iptvshqip.R.id.full_screen_menu_grid_view);
        // Menu items 0 to 2 open these screens in order; the fourth item is checked after the
        // loop.
        String[] screens = {EpgActivity.class.getName(), SearchActivity.class.getName(), com.player.zaltv.SettingsActivity.class.getName()};
        for (int item = 0; item < 3; item++) {
            // Each round, BACK opens the menu with the first item selected, so item presses of
            // RIGHT reach the wanted entry.
            key(KeyEvent.KEYCODE_BACK);
            layout();
            assertEquals(4, menu.getCount());
            assertEquals("TV Guide", ((TextView) menu.getChildAt(0).findViewById(com.play.iptvshqip.R.id.menu_item_title)).getText().toString());
            for (int i = 0; i < item; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
            layout();
            for (int i = 0; i < 4; i++) {
                // Only the selected item is marked, and the mark follows LEFT/RIGHT.
                android.graphics.drawable.Drawable mark = menu.getChildAt(i).getBackground().getCurrent();
                // The mark is the background's current state drawable, which must be a
                // ColorDrawable; any alpha above zero counts as marked.
                assertEquals(i == item, ((android.graphics.drawable.ColorDrawable) mark).getAlpha() > 0);
            }
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[item], started.getComponent().getClassName());
        }
        // The fourth item, three RIGHT presses along, finishes the activity instead of starting a
        // screen.
        key(KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 3; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysShowTheOverlayAndChangeTheVolume() throws Exception {
        openAndWait();
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starting at 5 means one UP gives 6 and two DOWN presses give 4.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        android.widget.ProgressBar bar = activity.findViewById(com.play.iptvshqip.R.id.volume_bar);
        assertTrue(bar.isShown());
        assertEquals(6, bar.getProgress());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        // The overlay must be hidden within 3.1 seconds of looper time after the last key.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(bar.isShown());
    }

    @Test
    public void lastGroupAndChannelAreRestored() throws Exception {
        openAndWait();
        showList();
        group(KeyEvent.KEYCODE_DPAD_RIGHT, "News", "01 News One, 02 News Two");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // CENTER plays the selected News Two.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("News Two", playerChannel().displayName);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // Leaving the screen saves the player's state; the restore reads it back.
        controller.pause().stop();
        // playback_state appears once leaving the screen has saved it. The sync must also have
        // ended, because the next open starts another one.
        waitFor(() -> !MainService.isRunning() && prefs.contains("playback_state"));
        controller.destroy();
        // The first service thread must end before open() replaces serviceThread with a second
        // one.
        serviceThread.join(20000);

        // Opening again on the same database and preferences must restore News Two and the News
        // group.
        openAndWait();
        waitFor(() -> playerChannel() != null);
        assertEquals("News Two", playerChannel().displayName);
        assertEquals("News", playlist().getCurrentGroupName());
    }

    com.player.zaltv.model.io.models.database.channel.Channel playerChannel() {
        // Returns the channel of the first PlayerFragment found, or null when none is attached
        // yet.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.player.zaltv.presentation.view.fragments.PlayerFragment) {
                return ((com.player.zaltv.presentation.view.fragments.PlayerFragment) f).channel;
            }
        }
        return null;
    }

    boolean requested(String pathAndAgent) {
        // Takes the list's lock, since the dispatcher thread may be adding to it.
        synchronized (streamRequests) {
            return streamRequests.contains(pathAndAgent);
        }
    }

    void play(int position) throws InterruptedException {
        // Shows the list, steps the selection up or down to position, plays that channel with
        // CENTER, and then presses BACK.
        showList();
        while (playlist().adapter.getSelectedPosition() > position) key(KeyEvent.KEYCODE_DPAD_UP);
        while (playlist().adapter.getSelectedPosition() < position) key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void playingAChannelRequestsItsStreamByKindWithItsUserAgent() throws Exception {
        openAndWait();
        play(0);
        // HLS: the master playlist is read and its media playlist requested, with the channel's agent.
        waitFor(() -> requested("/media.m3u8 Box/1"));
        assertTrue(streamRequests.toString(), requested("/news1.m3u8 Box/1"));
        assertTrue(streamRequests.toString(), requested("/media.m3u8 Box/1"));
        // DASH and SmoothStreaming manifests, with the account's agent for channels without one.
        play(1);
        // News Two has no agent of its own, so the account's agent, Account/2, is sent with it.
        waitFor(() -> requested("/news2.mpd Account/2"));
        assertTrue(streamRequests.toString(), requested("/news2.mpd Account/2"));
        // The manifest answers 404, and the load error policy has it loaded again.
        waitFor(() -> java.util.Collections.frequency(new java.util.ArrayList<>(streamRequests), "/news2.mpd Account/2") >= 2);
        // The list is copied before counting, because frequency iterates it without taking the
        // lock.
        assertTrue(streamRequests.toString(), java.util.Collections.frequency(new java.util.ArrayList<>(streamRequests), "/news2.mpd Account/2") >= 2);
        play(2);
        // The Smooth manifest also carries the account's agent.
        waitFor(() -> requested("/sport1.ism/Manifest Account/2"));
        assertTrue(streamRequests.toString(), requested("/sport1.ism/Manifest Account/2"));
    }

    @Test
    public void remoteSwitchesChannelsByNextPreviousAndNumber() throws Exception {
        openAndWait();
        play(0);
        assertEquals("News One", playerChannel().displayName);
        // On the player, RIGHT and LEFT step to the next and previous channel in list order.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("News Two", playerChannel().displayName);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Sport One", playerChannel().displayName);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("News Two", playerChannel().displayName);
        // A digit shows a four-digit entry, "0003". After 2.6 seconds of looper time with no
        // further digit, channel 3, Sport One, is tuned.
        key(KeyEvent.KEYCODE_3);
        TextView number = activity.findViewById(com.play.iptvshqip.R.id.top_channel_number_view);
        assertEquals("0003", number.getText().toString());
        ShadowLooper.idleMainLooper(2600, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> "Sport One".equals(playerChannel().displayName));
        assertEquals("Sport One", playerChannel().displayName);
    }

    @Test
    public void controlsFavouriteButtonTogglesTheChannel() throws Exception {
        openAndWait();
        waitFor(() -> !MainService.isRunning());
        play(1);
        // UP on the player shows the controls. Their name line is the number, two spaces and the
        // name.
        key(KeyEvent.KEYCODE_DPAD_UP);
        View controls = activity.findViewById(com.play.iptvshqip.R.id.control_view);
        assertTrue(controls.isShown());
        assertEquals("2  News Two", ((TextView) activity.findViewById(com.play.iptvshqip.R.id.control_channel_name)).getText().toString());
        View favourite = activity.findViewById(com.play.iptvshqip.R.id.control_favorite);
        // Each click toggles the stored favourite, and the button's activated state follows it.
        favourite.performClick();
        waitFor(() -> favourites().size() == 1);
        assertEquals(java.util.Arrays.asList(server.url("/news2.mpd").toString()), favourites());
        assertTrue(favourite.isActivated());
        favourite.performClick();
        waitFor(() -> favourites().isEmpty());
        assertFalse(favourite.isActivated());
    }

    /** One second of silent 16-bit mono PCM in a WAV file. */
    static byte[] wav() {
        // 8000 samples a second at 2 bytes each makes 16000 data bytes, one second of sound.
        int rate = 8000, dataSize = rate * 2;
        // A 44-byte header comes before the samples, and all fields are little-endian. The
        // zero-filled data is silence.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The fields, in order: RIFF size 36 + data (the file length minus 8), fmt size 16, format
        // 1 (PCM), 1 channel, the rate, byte rate rate * 2, block align 2, 16 bits per sample,
        // then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        return b.array();
    }

    @Test
    public void settingsButtonOpensTrackSelectionAndOkAppliesIt() throws Exception {
        // A single audio-only channel, so the track dialog should have just one tab, audio.
        playlistText = "#EXTM3U\n#EXTINF:-1 tvg-id=\"radio\" group-title=\"Radio\",Radio One\nhttp://127.0.0.1:1/radio.wav\n";
        open();
        // open() is used without openAndWait, because this list holds one channel, not three.
        waitFor(() -> playlist().adapter != null && playlist().adapter.getItemCount() == 1);
        play(0);
        com.player.zaltv.presentation.view.fragments.PlayerFragment player = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.player.zaltv.presentation.view.fragments.PlayerFragment) player = (com.player.zaltv.presentation.view.fragments.PlayerFragment) f;
        }
        // Copied into an effectively final local, so that the lambdas can read it.
        com.player.zaltv.presentation.view.fragments.PlayerFragment shown = player;
        // Waits until the player has read the WAV and knows its tracks.
        waitFor(() -> shown.player.getCurrentTrackGroups().length > 0);
        // UP shows the controls, which hold the settings button.
        key(KeyEvent.KEYCODE_DPAD_UP);
        activity.findViewById(com.play.iptvshqip.R.id.control_settings).performClick();
        ShadowLooper.idleMainLooper();
        com.player.zaltv.presentation.view.fragments.TrackSelectionDialog dialog = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.player.zaltv.presentation.view.fragments.TrackSelectionDialog) dialog = (com.player.zaltv.presentation.view.fragments.TrackSelectionDialog) f;
        }
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        View content = dialog.getView();
        androidx.viewpager.widget.ViewPager pager = content.findViewById(com.play.iptvshqip.R.id.track_selection_dialog_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(activity.getString(com.play.iptvshqip.R.string.exo_track_selection_title_audio), pager.getAdapter().getPageTitle(0));

        // "None" turns the audio renderer off, and OK applies it.
        com.google.android.exoplayer2.ui.TrackSelectionView selection = dialog.getDialog().findViewById(com.play.iptvshqip.R.id.exo_track_selection_view);
        // The first row of ExoPlayer's track selection view is its "None" option.
        ((android.view.ViewGroup) selection).getChildAt(0).performClick();
        // OK applies the choice, after which the selector must report the audio renderer as
        // disabled.
        content.findViewById(com.play.iptvshqip.R.id.track_selection_dialog_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector selector =
                (com.google.android.exoplayer2.trackselection.DefaultTrackSelector) shown.player.getTrackSelector();
        int audio = -1;
        // Finds the audio renderer's index by its type, keeping the last one that matches.
        for (int i = 0; i < shown.player.getRendererCount(); i++) if (shown.player.getRendererType(i) == com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO) audio = i;
        assertTrue(selector.getParameters().getRendererDisabled(audio));
    }

    @Test
    public void anExpiringAccountReturnsToActivationAfterItsTime() throws Exception {
        // With shouldExpire set and an expDuration of 30, nothing has started after 34 seconds of
        // looper time. By 36 seconds StartupActivity has started and this screen is finishing.
        accountExtra = "\"shouldExpire\":true,\"expDuration\":30,";
        openAndWait();
        ShadowLooper.idleMainLooper(34, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChangedGuideTimeShiftRestartsThroughActivation() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // The activity is built here without open(), so no controller or service thread is left
        // for tearDown to handle.
        prefs.edit().putBoolean("time_shift_changed", true).commit();
        // Creates an empty guide_cache_sig file in private storage; the last assertion checks that
        // the file is gone.
        app.openFileOutput("guide_cache_sig", 0).close();
        AccountInfo account = new Gson().fromJson("{\"result\":1}", AccountInfo.class);
        activity = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(app, PlaybackActivity.class).putExtra("response", account)).setup().get();
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With a default of true, a removed key would fail this check, so the flag must be stored
        // as false.
        assertFalse(prefs.getBoolean("time_shift_changed", true));
        assertFalse(app.getFileStreamPath("guide_cache_sig").exists());
    }

    @Test
    public void aFailedPlaylistLoadLocksAndReturnsToActivation() throws Exception {
        // With playlistText null, the list request answers 404 and no channels load. open() is
        // used without openAndWait for that reason, and the wait is for a started activity
        // instead.
        playlistText = null;
        open();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("load_lock", false));
        assertTrue(activity.isFinishing());
    }
}

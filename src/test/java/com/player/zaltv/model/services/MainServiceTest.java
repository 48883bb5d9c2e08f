/*
 * Runs MainService's playlist and guide sync against a MockWebServer and checks what lands in the
 * database and which local broadcasts are sent. setUp routes each request path to a response from
 * the responses map, records every request, and collects the LoadList, LoadGuide and
 * LoadGuideProgress broadcasts. Each test sets its responses and builds an AccountInfo from JSON
 * naming the served playlists. It then calls onHandleIntent directly so the sync runs on the test
 * thread, and idles the main looper so queued broadcasts get delivered.
 */
package com.player.zaltv.model.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.sync.GuideLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** MainService run as PlaybackActivity starts it, against playlists and guides served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * Two News channels, the first with a one-hour tvg-shift that the guide test depends on.
     */
    static final String NEWS = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"news\" tvg-shift=\"1\" group-title=\"News\",News One\nhttp://stream/news1.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"news2\" group-title=\"News\",News Two\nhttp://stream/news2.m3u8\n";
    static final String SPORT = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"sport\" group-title=\"Sport\",Sport One\nhttp://stream/sport1.ts\n";

    final MockWebServer server = new MockWebServer();
    final List<Intent> broadcasts = new ArrayList<>();
    final java.util.Map<String, MockResponse> responses = new java.util.HashMap<>();
    final List<RecordedRequest> requests = new ArrayList<>();
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.player.zaltv.ScreenTests.reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Responses are keyed by path alone, so a test can swap one between runs by
                // putting a new response under the same path.
                MockResponse response = responses.get(request.getPath());
                // Any path not in the map answers 404, which is how the failure test breaks a
                // playlist.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter("com.model.services.MainService.LoadList");
        filter.addAction("com.model.services.MainService.LoadGuide");
        filter.addAction("com.model.services.MainService.LoadGuideProgress");
        // LocalBroadcastManager delivers on the main looper, which is why runService idles it
        // before the broadcasts list is read.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the database singleton keeps one test's channels from reaching the next.
        AppDatabase.clearInstances();
    }

    AccountInfo account(String epgUrl, String... playlistPaths) {
        // result 1 and a single user agent are always present; that user agent is what the
        // downloads must carry.
        StringBuilder json = new StringBuilder("{\"result\":1,\"userAgents\":[\"Box/1\"],\"playlist\":[");
        for (int i = 0; i < playlistPaths.length; i++) {
            // Each path becomes a full URL on the running server, listed in order, and that order
            // becomes each playlist's index.
            json.append(i > 0 ? "," : "").append('"').append(server.url(playlistPaths[i])).append('"');
        }
        // epg_url is left out entirely when null rather than sent as an empty value.
        json.append("]").append(epgUrl == null ? "" : ",\"epg_url\":\"" + epgUrl + "\"").append("}");
        return new Gson().fromJson(json.toString(), AccountInfo.class);
    }

    void runService(AccountInfo account) {
        Intent intent = new Intent(app, MainService.class).putExtra("response", account);
        MainService service = Robolectric.buildService(MainService.class, intent).create().get();
        // onHandleIntent runs the whole sync before it returns; only delivery of broadcasts and
        // LiveData updates is left to the looper.
        service.onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = AppDatabase.getInstance(app).query(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with | and getString renders numbers as text, so a row reads
                // like 1|News One|News|0.
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static void waitFor(List<?> seen, int size) throws InterruptedException {
        // The check is at least, not exactly, so extra emissions cannot make the wait miss.
        com.player.zaltv.ScreenTests.waitFor(() -> seen.size() >= size);
    }

    Intent last(String action) {
        Intent found = null;
        // Keeps the latest broadcast of the action, or null when none came.
        for (Intent i : broadcasts) if (i.getAction().equals(action)) found = i;
        return found;
    }

    @Test
    public void twoPlaylistsAreStoredInOrderAndReported() throws Exception {
        responses.put("/news.m3u", new MockResponse().setBody(NEWS));
        responses.put("/sport.m3u", new MockResponse().setBody(SPORT));

        List<List<String>> groups = new ArrayList<>();
        AppDatabase.getInstance(app).getChannelDao().observeGroups().observeForever(groups::add);
        // The first emission is the state before the service runs; waiting for it lets the next
        // wait detect the change.
        waitFor(groups, 1);

        runService(account(null, "/news.m3u", "/sport.m3u"));

        // The screens observe the primary database while the service writes through the secondary.
        waitFor(groups, 2);
        assertEquals(Arrays.asList("News", "Sport"), groups.get(groups.size() - 1));
        // Numbers run on across playlists, so Sport One is 3, while playlist_id is the playlist's
        // position in the account, 0 or 1.
        assertEquals(Arrays.asList("1|News One|News|0", "2|News Two|News|0", "3|Sport One|Sport|1"),
                rows("SELECT number, display_name, `group`, playlist_id FROM channel ORDER BY number"));
        // The account's user agent is sent with the first download.
        assertEquals("Box/1", requests.get(0).getHeader("User-Agent"));
        Intent list = last("com.model.services.MainService.LoadList");
        assertTrue(list.getBooleanExtra("success", false));
        // parsed counts channels, completed counts the playlists that loaded, and failed counts
        // those that did not.
        assertEquals(3, list.getIntExtra("parsed", 0));
        assertEquals(2, list.getIntExtra("completed", 0));
        assertEquals(0, list.getIntExtra("failed", -1));
    }

    @Test
    public void aChangedPlaylistIsStoredEvenWhenTheNextOneIsUnchanged() throws Exception {
        responses.put("/news.m3u", new MockResponse().setBody(NEWS));
        responses.put("/sport.m3u", new MockResponse().setBody(SPORT));
        runService(account(null, "/news.m3u", "/sport.m3u"));

        // Only the first playlist changes; the second is served unchanged, and both must still be
        // stored.
        responses.put("/news.m3u", new MockResponse().setBody(NEWS.replace("News Two", "News 2")));
        runService(account(null, "/news.m3u", "/sport.m3u"));
        assertEquals(Arrays.asList("News One", "News 2", "Sport One"), rows("SELECT display_name FROM channel ORDER BY number"));
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before the bytes are taken.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    static String guide(String channel, long startSec, String title) {
        // The formatter is set to UTC, so the offset is written as +0000 and the start is exactly
        // startSec.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // startSec is in seconds while Date wants milliseconds, hence the factor of 1000; stop is
        // 3600 seconds later.
        return "<?xml version=\"1.0\"?><tv><channel id=\"" + channel + "\"><display-name>x</display-name></channel>"
                + "<programme channel=\"" + channel + "\" start=\"" + f.format(new java.util.Date(startSec * 1000)) + "\" stop=\""
                + f.format(new java.util.Date((startSec + 3600) * 1000)) + "\"><title>" + title + "</title><category>Info</category></programme></tv>";
    }

    @Test
    public void guidesPlainAndGzipAreStoredWithTheTimeShift() throws Exception {
        // The current time cut to the whole hour, in seconds: for example 7,200,500 ms divides
        // down to 2 hours, which becomes 7200 s.
        long hourStart = System.currentTimeMillis() / 3600_000L * 3600L;
        // substring(8) drops SPORT's #EXTM3U line, seven characters plus a newline, so one
        // playlist holds all three channels.
        responses.put("/news.m3u", new MockResponse().setBody(NEWS + SPORT.substring(8)));
        responses.put("/news.xml", new MockResponse().setBody(guide("news", hourStart, "Headlines")));
        // This guide is sent gzipped with a Content-Encoding header, next to the plain one, so
        // both kinds of download are covered.
        responses.put("/sport.xml.gz", new MockResponse().setBody(new Buffer().write(gzip(guide("sport", hourStart, "Match"))))
                .setHeader("Content-Encoding", "gzip"));
        // Two guide URLs separated by a newline; the same value is stored as the preference and
        // given as the account's epg_url.
        String epg = server.url("/news.xml") + "\n" + server.url("/sport.xml.gz");
        // commit writes synchronously, so the values are in place before the service reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("epg_urls", epg).putInt("epg_time_shift", 660).commit();

        runService(account(epg, "/news.m3u"));

        long h = 3600_000L;
        // A global shift of one hour; news has tvg-shift="1" on top of it.
        assertEquals(Arrays.asList("news|Headlines|" + (hourStart * 1000 + 2 * h) + "|Info", "sport|Match|" + (hourStart * 1000 + h) + "|Info"),
                rows("SELECT channel_tvg_id, title, start, category FROM program ORDER BY channel_tvg_id"));
        Intent done = last("com.model.services.MainService.LoadGuide");
        assertTrue(done.getBooleanExtra("success", false));
        assertEquals(2, done.getIntExtra("completed", 0));
        assertEquals(0, done.getIntExtra("failed", -1));
        // At least one progress broadcast reported a count above zero.
        assertTrue(last("com.model.services.MainService.LoadGuideProgress").getIntExtra("count", 0) > 0);

        // A new time shift clears the guide cache, and the same guides are stored again with it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("epg_time_shift", 600).commit();
        GuideLoader.clearCache(app);
        runService(account(epg, "/news.m3u"));
        // With 600 stored, sport starts at hourStart itself and news one hour later, from its
        // tvg-shift alone.
        assertEquals(Arrays.asList("news|" + (hourStart * 1000 + h), "sport|" + hourStart * 1000),
                rows("SELECT channel_tvg_id, start FROM program ORDER BY channel_tvg_id"));

        // A changed guide followed by an unchanged one: both guides' programmes stay.
        responses.put("/news.xml", new MockResponse().setBody(guide("news", hourStart, "Headlines at ten")));
        runService(account(epg, "/news.m3u"));
        // The new title replaces the old one for news, while sport's programme is still there.
        assertEquals(Arrays.asList("news|Headlines at ten", "sport|Match"), rows("SELECT channel_tvg_id, title FROM program ORDER BY channel_tvg_id"));
    }

    @Test
    public void failedDownloadsAreReportedAndStoredChannelsStay() throws Exception {
        responses.put("/news.m3u", new MockResponse().setBody(NEWS));
        runService(account(null, "/news.m3u"));

        responses.put("/news.m3u", new MockResponse().setResponseCode(404));
        runService(account(null, "/news.m3u"));
        Intent failed = last("com.model.services.MainService.LoadList");
        assertFalse(failed.getBooleanExtra("success", true));
        // The 404 yields this exact message, and the two channels from the first run are still
        // stored.
        assertEquals("could not load playlist - HTTP 404", failed.getStringExtra("error_message"));
        assertEquals(2, rows("SELECT id FROM channel").size());

        // One of two answering: the partial result is reported and stored.
        responses.put("/sport.m3u", new MockResponse().setBody(SPORT));
        runService(account(null, "/news.m3u", "/sport.m3u"));
        Intent partial = last("com.model.services.MainService.LoadList");
        assertTrue(partial.getBooleanExtra("success", false));
        assertEquals(1, partial.getIntExtra("failed", 0));
        // parsed counts only the one Sport channel, and failed counts the news playlist.
        assertEquals(1, partial.getIntExtra("parsed", 0));

        // A server that does not answer at all.
        server.shutdown();
        runService(account(null, "/sport.m3u"));
        assertFalse(last("com.model.services.MainService.LoadList").getBooleanExtra("success", true));
        // The single Sport channel stored by the partial run is what remains.
        assertEquals(1, rows("SELECT id FROM channel").size());
    }
}

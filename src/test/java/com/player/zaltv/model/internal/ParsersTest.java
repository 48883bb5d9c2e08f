/*
 * Feeds in-memory text to the M3U and XMLTV parsers and checks what they emit. M3uParser is given
 * a playlist index and a listener before parse, and pushes each finished entry to the listener.
 * XmlTvParser.parse takes one callback for channels and one for programmes. The tests cover
 * attribute mapping, entry numbering, defaults for missing titles and groups, time zone
 * conversion, reversed and zero-length programmes, the records the parser drops, and malformed
 * XML.
 */
package com.player.zaltv.model.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.player.zaltv.model.internal.epg.XmlTvParser;
import com.player.zaltv.model.internal.epg.data.GuideProgram;
import com.player.zaltv.model.internal.epg.data.TvGuideChannel;
import com.player.zaltv.model.internal.playlist.entry.PlaylistEntry;
import com.player.zaltv.model.internal.playlist.m3u.M3uParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The M3U and XMLTV parsers, as the sync hands them downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    static List<PlaylistEntry> parseM3u(String text, int playlistIndex) throws Exception {
        List<PlaylistEntry> entries = new ArrayList<>();
        M3uParser parser = new M3uParser();
        // The index must be set before parse, since every entry is stamped with it as it is
        // emitted; here it ends up in playlistIndex.
        parser.setPlaylistIndex(playlistIndex);
        // Entries arrive through the listener in file order, so list positions follow the order in
        // the text.
        parser.setListener(entries::add);
        // The text is encoded as UTF-8 bytes, so the parser reads a byte stream just as it would a
        // downloaded file.
        parser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return entries;
    }

    @Test
    public void m3uPlaylistGivesEntriesWithTheirAttributes() throws Exception {
        List<PlaylistEntry> entries = parseM3u("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"News.One\" tvg-name=\"News 1\" tvg-logo=\"http://logo/n1.png\" group-title=\"News\" tvg-shift=\"1.5\",News One\n"
                + "http://stream/n1.m3u8\n"
                + "#EXTINF:-1 tvg-id=\"sport\" tvg-lang=\"sq\" group-title=\"Sport\" user-agent=\"Box/1\",Sport One\n"
                + "http://stream/s1.ts\n"
                + "#EXTINF:-1 tvg-id=\"news2\" group-title=\"News\",News Two\n"
                + "rtmp://stream/n2\n", 2);

        assertEquals(3, entries.size());
        PlaylistEntry news = entries.get(0);
        // The title comes from the text after the comma, not from tvg-name.
        assertEquals("News One", news.getTitle());
        // tvg-id is lower-cased: News.One is stored as news.one.
        assertEquals("news.one", news.tvgId);
        assertEquals("http://logo/n1.png", news.logo);
        assertEquals("News", news.groupTitle);
        // tvg-shift is parsed as a float, so the fraction in 1.5 is kept.
        assertEquals(1.5f, news.timeShift, 0f);
        assertEquals("http://stream/n1.m3u8", news.url);
        assertEquals(2, news.playlistIndex);
        // position counts entries from 1 within this parse, so the third entry is 3.
        assertEquals(1, news.position);

        PlaylistEntry sport = entries.get(1);
        assertEquals("Sport One", sport.getTitle());
        assertEquals("Box/1", sport.userAgent);
        // tvg-lang has the length and first letter of tvg-logo, and is no logo.
        assertEquals("", sport.logo);
        assertEquals("Sport", sport.groupTitle);

        PlaylistEntry news2 = entries.get(2);
        assertEquals("rtmp://stream/n2", news2.url);
        assertEquals(3, news2.position);
        // The two News entries share a channelId while the Sport entry gets a different one, even
        // though all three have distinct tvg-ids.
        assertEquals(news.channelId, news2.channelId);
        assertTrue(news.channelId != sport.channelId);
    }

    @Test
    public void m3uWithoutHeaderIsReadAndBrokenLinesAreSkipped() throws Exception {
        // The text has no #EXTM3U header, and the First EXTINF is followed by a line that is not a
        // URL.
        List<PlaylistEntry> entries = parseM3u(
                "#EXTINF:-1 tvg-id=\"a\",First\n"
                + "not a url\n"
                + "http://stream/bare.ts\n"
                + "#EXTINF:-1 group-title=\"\",Second\n"
                + "http://stream/second.ts\n", 0);

        assertEquals(2, entries.size());
        // Only two entries come out. First is not kept, and the bare URL after the broken line
        // becomes an entry with the generated title Untitled 1 and the default group All Channels.
        assertEquals("Untitled 1", entries.get(0).getTitle());
        assertEquals("All Channels", entries.get(0).groupTitle);
        // An empty group takes the previous entry's group.
        assertEquals("Second", entries.get(1).getTitle());
        assertEquals("All Channels", entries.get(1).groupTitle);
    }

    /**
     * Five programmes cover the cases: an ordinary one with offsets and extra elements, one whose
     * stop is before its start, one that stops as it starts, one without a stop and one without a
     * channel.
     */
    static final String GUIDE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
            + "<channel id=\"news.one\"><display-name>News One</display-name><icon src=\"http://logo/n1.png\"/></channel>\n"
            + "<channel id=\"sport\"><display-name>Sport</display-name></channel>\n"
            + "<programme start=\"20240101100000 +0100\" stop=\"20240101110000 +0100\" channel=\"news.one\">"
            + "<title>Morning</title><desc>The news</desc><category>News</category><category>Talk</category>"
            + "<icon src=\"http://img/m.png\"/></programme>\n"
            + "<programme start=\"20240101120000 -0200\" stop=\"20240101113000 -0200\" channel=\"sport\"><title>Reversed</title></programme>\n"
            + "<programme start=\"20240101120000 +0000\" stop=\"20240101120000 +0000\" channel=\"sport\"><title>Instant</title></programme>\n"
            + "<programme start=\"20240101120000 +0000\" channel=\"sport\"><title>No stop</title></programme>\n"
            + "<programme stop=\"20240101120000 +0000\" start=\"20240101110000 +0000\"><title>No channel</title></programme>\n"
            + "</tv>\n";

    @Test
    public void xmltvGivesChannelsAndProgrammesInUtc() throws Exception {
        List<TvGuideChannel> channels = new ArrayList<>();
        List<GuideProgram> programs = new ArrayList<>();
        // Channels and programmes go to separate callbacks in document order.
        XmlTvParser.parse(new ByteArrayInputStream(GUIDE.getBytes(StandardCharsets.UTF_8)), channels::add, programs::add);

        assertEquals(2, channels.size());
        assertTrue(channels.get(0).toString().contains("displayName=News One"));
        assertTrue(channels.get(0).toString().contains("channelLogo=http://logo/n1.png"));

        // Three of the five programmes are kept: the one without a stop and the one without a
        // channel are dropped.
        assertEquals(3, programs.size());
        GuideProgram morning = programs.get(0);
        assertEquals("news.one", morning.channelId);
        assertEquals("Morning", morning.title);
        assertEquals("The news", morning.description);
        assertEquals("http://img/m.png", morning.thumbnailUri);
        // 10:00 at +0100 is 09:00 UTC. The expected values are milliseconds even though the field
        // name says seconds, and stop minus start is 3600000, one hour.
        assertEquals(1704099600000L, morning.startTimeUtcSec);
        assertEquals(1704103200000L, morning.endTimeUtcSec);
        // Each category element becomes one genre.
        assertEquals(2, morning.genres.length);

        // Reversed times are swapped, and a programme that ends as it starts lasts one second.
        assertEquals(1704115800000L, programs.get(1).startTimeUtcSec);
        // 12:00 and 11:30 at -0200 are 14:00 and 13:30 UTC; after the swap the start is the 13:30
        // value and the end falls 1800000 ms later.
        assertEquals(1704117600000L, programs.get(1).endTimeUtcSec);
        assertEquals(1000L, programs.get(2).endTimeUtcSec - programs.get(2).startTimeUtcSec);
    }

    @Test(expected = XmlTvParser.XmlTvParseException.class)
    public void brokenXmlIsAParseError() throws Exception {
        // The input ends inside an unclosed programme tag, and the failure surfaces as
        // XmlTvParseException.
        XmlTvParser.parse(new ByteArrayInputStream("<tv><programme".getBytes(StandardCharsets.UTF_8)),
                c -> { }, p -> { });
    }
}

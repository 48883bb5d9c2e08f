/*
 * Exercises the Room database through its DAOs, the way playlist sync writes it and the screens
 * read it. Each test starts from a fresh singleton and stages channels through the temp table with
 * sync. It then reads them back through paging factories or plain queries, and page drains a
 * DataSource.Factory synchronously into a list. Favourites carry across syncs by stream URI, and
 * group lists arrive through LiveData. Programmes go into staging and become visible only after
 * prune and reset.
 */
package com.player.zaltv.model.io.models.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.paging.DataSource;
import androidx.paging.PagedList;
import androidx.room.RoomSQLiteQuery;

import com.player.zaltv.model.io.models.paging.ChannelAllPageFactory;
import com.player.zaltv.model.io.models.paging.ChannelDaoImpl;
import com.player.zaltv.model.io.models.paging.ChannelNamePageFactory;
import com.player.zaltv.model.io.models.paging.ChannelProgramsPageFactory;
import com.player.zaltv.model.io.models.paging.ChannelUriPageFactory;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.ChannelGuide;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.TempChannel;
import com.player.zaltv.model.io.models.database.channel.TempProgram;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Room database as the sync writes it and the screens page it. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    AppDatabase db;
    ChannelDao channels;

    @Before
    public void open() throws Exception {
        com.player.zaltv.ScreenTests.reset();
        // getInstance hands out a process-wide instance, which close clears after every test so
        // the next one builds its own.
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        channels = db.getChannelDao();
    }

    @After
    public void close() {
        AppDatabase.clearInstances();
    }

    /**
     * Builds one staged channel. The URI is made from the number, so equal numbers give equal URIs
     * across syncs, and favourites are matched on that URI.
     */
    static TempChannel channel(int number, String name, String group, int groupOrder, String tvgId) {
        TempChannel c = new TempChannel();
        c.number = number;
        c.displayName = name;
        c.group = group;
        c.groupOrder = groupOrder;
        c.tvgId = tvgId;
        c.uri = "http://stream/" + number;
        return c;
    }

    /** Stages a playlist and replaces the channel table with it, as PlaylistSyncer does. */
    void sync(TempChannel... staged) {
        // Staging is cleared first so rows from an earlier sync cannot leak into this one.
        channels.deleteAllTemp();
        channels.insertTemp(Arrays.asList(staged));
        // Favourite URIs are read from the live table and applied to the staged rows before the
        // swap; after replaceAllChannels the old favourites would already be gone.
        channels.markFavoriteByUris(channels.getFavoriteUris());
        channels.replaceAllChannels();
    }

    static <T> List<T> page(DataSource.Factory<Integer, T> factory) {
        PagedList<T> list;
        do {
            // A source invalidated by a write that the tracker reports late comes back detached,
            // as LivePagedListBuilder would find it: build again.
            list = new PagedList.Builder<>(factory.create(), 50)
                    .setFetchExecutor(Runnable::run).setNotifyExecutor(Runnable::run).build();
        } while (list.isDetached());
        return new ArrayList<>(list);
    }

    List<Channel> groupPage(String sql, String arg) {
        // The second argument to acquire is the number of bind slots, so a null arg means a query
        // with no placeholder.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, arg == null ? 0 : 1);
        // SQLite bind indexes start at 1.
        if (arg != null) query.bindString(1, arg);
        // ChannelAllPageFactory takes the generated DAO implementation, so the DAO is cast to
        // ChannelDaoImpl.
        return page(new ChannelAllPageFactory((ChannelDaoImpl) channels, query));
    }

    static List<String> names(List<Channel> list) {
        List<String> names = new ArrayList<>();
        for (Channel c : list) names.add(c.displayName);
        return names;
    }

    @Test
    public void syncReplacesChannelsAndKeepsFavourites() {
        sync(channel(1, "News", "News", 0, "news"), channel(2, "Sport", "Sport", 1, "sport"));
        List<Channel> all = page(new ChannelNamePageFactory(db.getPagedChannelDao(), RoomSQLiteQuery.acquire("SELECT * FROM channel", 0)));
        // The second row read back is favourited with the next free favourite order, and
        // updateChannels reports one changed row.
        Channel sport = all.get(1);
        sport.favorite = true;
        sport.favOrder = channels.maxFavOrder() + 1;
        assertEquals(1, channels.updateChannels(sport));

        // The resync adds Music; Sport keeps its URI, so markFavoriteByUris reapplies the
        // favourite to the new row.
        sync(channel(1, "News", "News", 0, "news"), channel(2, "Sport", "Sport", 1, "sport"), channel(3, "Music", "Music", 2, "music"));

        assertEquals(3, channels.countChannels());
        // Favourites come back sorted by fav_order and then id, and only Sport is one.
        List<Channel> favourites = page(new ChannelUriPageFactory(db.getPagedChannelDao(),
                RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE `favorite` = 1 ORDER BY fav_order ASC, id ASC", 0)));
        assertEquals(Arrays.asList("Sport"), names(favourites));
    }

    @Test
    public void groupsInOrderAndChannelsOfAGroup() throws Exception {
        // Channels are staged out of number order, so the order of the results cannot come from
        // insertion.
        sync(channel(3, "Sport 2", "Sport", 1, "s2"), channel(1, "News", "News", 0, "n"), channel(2, "Sport 1", "Sport", 1, "s1"));
        List<List<String>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner; the result is delivered later, so the test
        // waits for the first emission.
        channels.observeGroups().observeForever(seen::add);
        com.player.zaltv.ScreenTests.waitFor(() -> !seen.isEmpty());
        // Each group appears once, News before Sport by groupOrder 0 and 1, even though a Sport
        // channel was staged first.
        assertEquals(Arrays.asList("News", "Sport"), seen.get(seen.size() - 1));
        // Bound to Sport and ordered by number, the group query gives Sport 1 (number 2) before
        // Sport 2 (number 3).
        assertEquals(Arrays.asList("Sport 1", "Sport 2"), names(groupPage("SELECT * FROM channel WHERE `group` = ? ORDER BY number", "Sport")));
        assertEquals(3, groupPage("SELECT * FROM channel", null).size());
    }

    @Test
    public void searchMatchesPartOfTheName() {
        sync(channel(1, "News One", "News", 0, "n1"), channel(2, "Sport", "Sport", 1, "s"), channel(3, "news two", "News", 0, "n2"));
        // The pattern carries its own % wildcards, and the lower-case news two matches as well as
        // News One, so the match ignores case.
        assertEquals(Arrays.asList("News One", "news two"), names(page(channels.searchChannels("%news%"))));
        assertTrue(page(channels.searchChannels("%weather%")).isEmpty());
        // pagedNoChannels pages an empty result.
        assertTrue(page(channels.pagedNoChannels()).isEmpty());
    }

    @Test
    public void favouriteOnAndOff() {
        sync(channel(1, "News", "News", 0, "n"), channel(2, "Sport", "Sport", 1, "s"));
        List<Channel> all = groupPage("SELECT * FROM channel", null);
        for (Channel c : all) {
            c.favorite = true;
            // maxFavOrder is read again for each channel, so starting from 0 News gets 1 and Sport
            // gets 2, which the next assertion confirms.
            c.favOrder = channels.maxFavOrder() + 1;
            channels.updateChannels(c);
        }
        assertEquals(2, channels.maxFavOrder());
        Channel news = all.get(0);
        news.favorite = false;
        // Clearing the flag alone drops News from getFavoriteUris; its favOrder is left as it was.
        channels.updateChannels(news);
        assertEquals(Arrays.asList("http://stream/2"), channels.getFavoriteUris());
    }

    /**
     * Programmes are tied to channels by tvg id, not by row id.
     */
    static TempProgram program(String tvgId, String title, long start, long end) {
        TempProgram p = new TempProgram();
        p.channelTvgId = tvgId;
        p.title = title;
        p.start = start;
        p.end = end;
        return p;
    }

    @Test
    public void programmesArePrunedIntoTheGuide() {
        sync(channel(1, "News", "News", 0, "news"), channel(2, "Sport", "Sport", 1, "sport"));
        ProgramDao programs = db.getProgramDao();
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // Now runs from an hour before now to an hour after, Next fills the hour after that, and
        // Match spans the same time as Now.
        programs.insertAll(Arrays.asList(program("news", "Now", now - hour, now + hour),
                program("news", "Next", now + hour, now + 2 * hour), program("sport", "Match", now - hour, now + hour)));
        // insertAll writes to staging; countPrograms sees nothing until prune and then reset have
        // run, in that order.
        assertEquals(0, programs.countPrograms());
        programs.prune();
        programs.reset();
        assertEquals(3, programs.countPrograms());

        // findProgram returns the programme whose span contains the time; three hours ahead
        // nothing is on, so it gives null.
        Program current = programs.findProgram("news", now);
        assertEquals("Now", current.title);
        assertEquals(1, programs.findPrograms("sport", now).size());
        assertNull(programs.findProgram("news", now + 3 * hour));

        // Each ChannelGuide pairs a channel with its programmes matched by tvg id: News has Now
        // then Next, and Sport has only Match.
        List<ChannelGuide> guide = page(new ChannelProgramsPageFactory(db.getPagedChannelDao(), RoomSQLiteQuery.acquire("SELECT * FROM channel", 0)));
        assertEquals(2, guide.size());
        assertEquals("News", guide.get(0).channel.displayName);
        assertEquals(Arrays.asList("Now", "Next"), Arrays.asList(guide.get(0).programs.get(0).program.title, guide.get(0).programs.get(1).program.title));
        assertEquals(1, guide.get(1).programs.size());

        // deleteAll empties the table, so the lookups that follow find nothing.
        programs.deleteAll();
        assertEquals(0, programs.countPrograms());
        assertFalse(programs.findPrograms("news", now).size() > 0);
    }
}

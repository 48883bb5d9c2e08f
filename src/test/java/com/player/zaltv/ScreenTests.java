/*
 * Gives Robolectric screen tests their shared setup. reset clears static state that would outlive
 * one test's Application, storeChannels fills the channel table through the DAO, layout sizes an
 * activity's window to 1280x720, and waitFor pumps the main looper while polling a condition.
 * Calling reset first gives each test a fresh database instance and a fresh view-model factory.
 */
package com.player.zaltv;

import androidx.lifecycle.ViewModelProvider;

import com.player.zaltv.model.io.models.database.AppDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What the screen tests share: a clean start per test and waiting for background work. */
public final class ScreenTests {

    private ScreenTests() {
    }

    /**
     * Each test has its own Application, while static singletons outlive it: the view-model factory
     * would keep building view models on the first test's Application, and so open that test's
     * database. Both are dropped here.
     */
    public static void reset() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Setting the static field to null lets the next factory lookup build a new factory on the
        // current Application.
        factory.set(null, null);
        AppDatabase.clearInstances();
    }

    /**
     * Stores channels as the sync does (staged, then replacing the channel table): each entry is
     * "name|group|tvg id", numbered in order, groups ordered by first appearance.
     */
    public static void storeChannels(android.content.Context context, String... entries) {
        java.util.List<com.player.zaltv.model.io.models.database.channel.TempChannel> staged = new java.util.ArrayList<>();
        java.util.List<String> groups = new java.util.ArrayList<>();
        for (String entry : entries) {
            String[] f = entry.split("\\|");
            // Example: "A|News|a", "B|Sports|b" and "C|News|c" give numbers 1, 2 and 3 and group
            // orders 0, 1 and 0, and each uri is built from the tvg id; an entry with fewer than
            // three fields throws ArrayIndexOutOfBoundsException.
            if (!groups.contains(f[1])) groups.add(f[1]);
            com.player.zaltv.model.io.models.database.channel.TempChannel c = new com.player.zaltv.model.io.models.database.channel.TempChannel();
            c.number = staged.size() + 1;
            c.displayName = f[0];
            c.group = f[1];
            c.groupOrder = groups.indexOf(f[1]);
            c.tvgId = f[2];
            c.uri = "http://127.0.0.1:1/" + f[2] + ".m3u8";
            staged.add(c);
        }
        com.player.zaltv.model.io.models.database.dao.ChannelDao dao = AppDatabase.getInstance(context).getChannelDao();
        // The temp table is emptied first, so channels staged by an earlier call do not end up in
        // the replacement.
        dao.deleteAllTemp();
        dao.insertTemp(staged);
        dao.replaceAllChannels();
    }

    /** Measures and lays the activity's window out at 1280x720, as a TV screen shows it. */
    public static android.view.View layout(android.app.Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        return root;
    }

    /** Runs the main looper until the condition holds, for at most six seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 20 ms make the six seconds. The condition is checked before each round, so
        // a condition that already holds returns without idling the looper. A condition never met
        // returns quietly after the limit, which leaves the caller to assert.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

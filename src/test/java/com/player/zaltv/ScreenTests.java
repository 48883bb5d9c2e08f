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
        factory.set(null, null);
        AppDatabase.clearInstances();
    }

    /** Runs the main looper until the condition holds, for at most six seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

/*
 * Builds one main-thread Scheduler when the class loads and hands it out from mainThread. The
 * static block either resolves the default HandlerScheduler through a lazily loaded holder or lets
 * RxAndroidPlugins.onInitMainThreadHandler produce a replacement. mainThread then passes the
 * stored scheduler through onMainThreadHandler when that hook is set. Because the init hook is
 * read during class loading, it must be in place before this class is first used.
 */
package io.reactivex.android.schedulers;

import io.reactivex.android.plugins.RxAndroidPlugins;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/**
 * A utility class to access the main android thread based RxJava Scheduler.
 */
public final class AndroidSchedulers {

    /**
     * A Scheduler whose work is performed on the Android main thread.
     */
    private static final Scheduler MAIN_THREAD;

    static {
        // The callable defers loading MainHolder, so the main-looper Handler is created only when the
        // callable is invoked. A hook that ignores the callable never triggers it.
        Callable<Scheduler> callable = new Callable<Scheduler>() {
            @Override
            public final Scheduler call() {
                return MainHolder.DEFAULT;
            }
        };
        // Read once here, so setting the init hook after this class has loaded changes nothing.
        Function<Callable<Scheduler>, Scheduler> f = RxAndroidPlugins.onInitMainThreadHandler;
        Scheduler scheduler;
        if (f == null) {
            scheduler = RxAndroidPlugins.callRequireNonNull(callable);
        } else {
            // The hook's result is null-checked as well. Either NullPointerException is thrown
            // during static initialization, which leaves this class unusable.
            scheduler = RxAndroidPlugins.apply(f, callable);
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        }
        MAIN_THREAD = scheduler;
    }

    /**
     * Returns a {@link Scheduler} which schedules actions on the Android main thread.
     */
    public static Scheduler mainThread() {
        Scheduler scheduler = MAIN_THREAD;

        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        // The hook is read on every call, so changing it takes effect immediately. Its result is
        // returned without a null check.
        Function<Scheduler, Scheduler> f = RxAndroidPlugins.onMainThreadHandler;

        if (f == null) return scheduler;
        else return RxAndroidPlugins.apply(f, scheduler);
    }

    /**
     * Holder class: Java initializes it only on first access to MainHolder.DEFAULT.
     */
    static final class MainHolder {
        /**
         * The Handler is bound to the main Looper, so every task scheduled on DEFAULT runs on the
         * UI thread, whichever thread scheduled it.
         */
        final static Scheduler DEFAULT =
                new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}

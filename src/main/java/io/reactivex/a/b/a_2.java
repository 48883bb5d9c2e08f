package io.reactivex.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/**
 * A utility class to access the main android thread based RxJava Scheduler.
 */
public final class a_2 {

    /**
     * A Scheduler whose work is performed on the Android main thread.
     */
    private static final Scheduler a;

    static {
        // The callable defers loading a_3, so the main-looper Handler is created only when the
        // callable is invoked. A hook that ignores the callable never triggers it.
        Callable<Scheduler> callable = new Callable<Scheduler>() {
            @Override
            public final Scheduler call() {
                return a_3.a;
            }
        };
        Function<Callable<Scheduler>, Scheduler> f = io.reactivex.a.a.a_2.a;
        Scheduler scheduler;
        if (f == null) {
            scheduler = io.reactivex.a.a.a_2.a(callable);
        } else {
            // The hook's result is null-checked as well. Either NullPointerException is thrown
            // during static initialization, which leaves this class unusable.
            scheduler = io.reactivex.a.a.a_2.a(f, callable);
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        }
        a = scheduler;
    }

    /**
     * Returns a {@link Scheduler} which schedules actions on the Android main thread.
     */
    public static Scheduler a() {
        Scheduler scheduler = a;

        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        // The hook is read on every call, so changing it takes effect immediately. Its result is
        // returned without a null check.
        Function<Scheduler, Scheduler> f = io.reactivex.a.a.a_2.b_3;

        if (f == null) return scheduler;
        else return io.reactivex.a.a.a_2.a(f, scheduler);
    }

    /**
     * Holder class: Java initializes it only on first access to a_3.a.
     */
    static final class a_3 {
        final static Scheduler a =
                new b(new Handler(Looper.getMainLooper()));
    }
}

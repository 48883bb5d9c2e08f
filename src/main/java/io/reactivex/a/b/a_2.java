package io.reactivex.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.c.e;
import io.reactivex.h_2;

import java.util.concurrent.Callable;

/**
 * A utility class to access the main android thread based RxJava Scheduler.
 */
public final class a_2 {

    /**
     * A Scheduler whose work is performed on the Android main thread.
     */
    private static final h_2 a;

    static {
        // The callable defers loading a_3, so the main-looper Handler is created only when the
        // callable is invoked. A hook that ignores the callable never triggers it.
        Callable<h_2> callable = new Callable<h_2>() {
            @Override
            public final h_2 call() {
                return a_3.a;
            }
        };
        e<Callable<h_2>, h_2> f = io.reactivex.a.a.a_2.a;
        h_2 scheduler;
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
     * Returns a {@link h_2} which schedules actions on the Android main thread.
     */
    public static h_2 a() {
        h_2 scheduler = a;

        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        // The hook is read on every call, so changing it takes effect immediately. Its result is
        // returned without a null check.
        e<h_2, h_2> f = io.reactivex.a.a.a_2.b_3;

        if (f == null) return scheduler;
        else return io.reactivex.a.a.a_2.a(f, scheduler);
    }

    /**
     * Holder class: Java initializes it only on first access to a_3.a.
     */
    static final class a_3 {
        final static h_2 a =
                new b(new Handler(Looper.getMainLooper()));
    }
}

/*
 * Holds two volatile hook functions that AndroidSchedulers reads, and two helpers that call a
 * Callable or a hook and turn any throwable into an unchecked error through
 * ExceptionHelper.wrapOrThrow. The init hook is read only once, when AndroidSchedulers is first
 * loaded, so it takes effect only if set before that. The per-call hook is read on every
 * mainThread call.
 */
package io.reactivex.android.plugins;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.concurrent.Callable;

/**
 * Contains hooks to override the default main thread Scheduler instance.
 */
public final class RxAndroidPlugins {

    /**
     * Hook applied when the main thread scheduler is initialized.
     */
    public static volatile Function<Callable<Scheduler>, Scheduler> onInitMainThreadHandler;

    /**
     * Hook applied each time the main thread scheduler is requested.
     */
    public static volatile Function<Scheduler, Scheduler> onMainThreadHandler;

    /**
     * A null result is turned into a NullPointerException. Any throwable, including that one, is
     * rethrown as whatever ExceptionHelper.wrapOrThrow returns.
     */
    public static Scheduler callRequireNonNull(Callable<Scheduler> callable) {
        try {
            // The callable runs on the calling thread, which here is the thread that first loads
            // AndroidSchedulers.
            Scheduler result = callable.call();

            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }

            return result;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * The hook f is applied to t. Anything it throws is rethrown as whatever ExceptionHelper.wrapOrThrow returns.
     */
    public static <T, R> R apply(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }
}

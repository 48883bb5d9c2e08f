package io.reactivex.a.a;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.concurrent.Callable;

/**
 * Contains hooks to override the default main thread Scheduler instance.
 */
public final class a_2 {

    /**
     * Hook applied when the main thread scheduler is initialized.
     */
    public static volatile Function<Callable<Scheduler>, Scheduler> a;

    /**
     * Hook applied each time the main thread scheduler is requested.
     */
    public static volatile Function<Scheduler, Scheduler> b_3;

    /**
     * A null result is turned into a NullPointerException. Any throwable, including that one, is
     * rethrown as whatever ExceptionHelper.wrapOrThrow returns.
     */
    public static Scheduler a(Callable<Scheduler> callable) {
        try {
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
    public static <T, R> R a(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }
}

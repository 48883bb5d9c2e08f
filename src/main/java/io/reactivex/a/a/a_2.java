package io.reactivex.a.a;

import io.reactivex.c.e;
import io.reactivex.d.h.b;
import io.reactivex.h_2;

import java.util.concurrent.Callable;

/**
 * Contains hooks to override the default main thread Scheduler instance.
 */
public final class a_2 {

    /**
     * Hook applied when the main thread scheduler is initialized.
     */
    public static volatile e<Callable<h_2>, h_2> a;

    /**
     * Hook applied each time the main thread scheduler is requested.
     */
    public static volatile e<h_2, h_2> b_3;

    /**
     * A null result is turned into a NullPointerException. Any throwable, including that one, is
     * rethrown as whatever b.a returns.
     */
    public static h_2 a(Callable<h_2> callable) {
        try {
            h_2 result = callable.call();

            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }

            return result;
        } catch (Throwable ex) {
            throw b.a(ex);
        }
    }

    /**
     * The hook f is applied to t. Anything it throws is rethrown as whatever b.a returns.
     */
    public static <T, R> R a(e<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw b.a(ex);
        }
    }
}

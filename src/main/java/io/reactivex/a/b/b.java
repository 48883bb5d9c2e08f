package io.reactivex.a.b;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.d.a.c;
import io.reactivex.h_2;

import java.util.concurrent.TimeUnit;

/**
 * A scheduler which schedules actions on {@link Message}s to a {@link Handler}.
 */
final class b extends h_2 {

    /**
     * The handler used to schedule {@link Message}s.
     */
    private final Handler b;

    /**
     * If true, the scheduled messages should be asynchronous.
     */
    private final boolean c_3;

    b(Handler handler) {
        this.b = handler;
        // Always false, so neither this scheduler nor its workers mark messages asynchronous.
        c_3 = false;
    }

    /**
     * No delay is applied here. toMillis(0) is always 0, and timeUnit is only null-checked.
     */
    @Override
    @SuppressLint("NewApi")
    public final io.reactivex.b.b a(Runnable run, TimeUnit timeUnit) {
        if (run == null) throw new NullPointerException("run == null");
        if (timeUnit == null) throw new NullPointerException("unit == null");

        Runnable decoratedRun = io.reactivex.f.a_2.a(run);

        b_2 scheduled = new b_2(b, decoratedRun);

        // Setting the message callback makes the Handler run the task's run() when the message is
        // delivered.
        Message message = Message.obtain(b, scheduled);
        if (c_3) {
            message.setAsynchronous(true);
        }

        b.sendMessageDelayed(message, timeUnit.toMillis(0));

        return scheduled;
    }

    @Override
    public final h_2.b a() {
        return new a_2(b, c_3);
    }

    static final class a_2 extends h_2.b {
        private final Handler a;
        private final boolean b;
        private volatile boolean c_3;


        a_2(Handler handler, boolean async) {
            this.a = handler;
            this.b = async;
        }

        @SuppressLint("NewApi")
        @Override
        public final io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker returns c.INSTANCE without posting anything.
            if (c_3) {
                return c.INSTANCE;
            }

            Runnable decoratedRun = io.reactivex.f.a_2.a(run);

            b_2 scheduled = new b_2(a, decoratedRun);

            Message message = Message.obtain(a, scheduled);
            // Tagging the message with the worker lets a() remove every pending message of this
            // worker with one removeCallbacksAndMessages call.
            message.obj = this;

            if (b) {
                message.setAsynchronous(true);
            }

            a.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to a().
            if (c_3) {
                a.removeCallbacks(scheduled);
                return c.INSTANCE;
            }

            return scheduled;
        }

        /**
         * The flag is set before removing messages, so a concurrent schedule call sees it on its
         * re-check and removes its own post.
         */
        @Override
        public final void a() {
            c_3 = true;
            a.removeCallbacksAndMessages(this /* token */);
        }
    }

    static final class b_2 implements io.reactivex.b.b, Runnable {
        private final Handler a;
        private final Runnable b;
        private volatile boolean c;

        b_2(Handler handler, Runnable runnable) {
            this.a = handler;
            this.b = runnable;
        }

        /**
         * A throwable from the task goes to io.reactivex.f.a_2.a instead of propagating into the
         * Handler's looper.
         */
        @Override
        public final void run() {
            try {
                b.run();
            } catch (Throwable t) {
                io.reactivex.f.a_2.a(t);
            }
        }

        /**
         * This removes pending posts of this runnable only. A run already in progress continues.
         */
        @Override
        public final void a() {
            a.removeCallbacks(this);
            c = true;
        }

    }
}

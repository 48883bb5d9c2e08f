/*
 * Turns RxJava scheduling into Handler messages: each task is wrapped in a ScheduledRunnable, set
 * as the message callback and sent with its delay converted to milliseconds. Direct schedules post
 * untagged messages, and each is cancelled on its own through the returned ScheduledRunnable.
 * Workers tag their messages with themselves, so disposing a worker removes all of its pending
 * messages at once, and a volatile flag keeps a disposed worker from posting more. All tasks run
 * on the Handler's thread, and a failing task is routed to RxJavaPlugins.onError.
 */
package io.reactivex.android.schedulers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

/**
 * A scheduler which schedules actions on {@link Message}s to a {@link Handler}.
 */
final class HandlerScheduler extends Scheduler {

    /**
     * The handler used to schedule {@link Message}s.
     */
    private final Handler handler;

    /**
     * If true, the scheduled messages should be asynchronous.
     */
    private final boolean async;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
        // Always false, so neither this scheduler nor its workers mark messages asynchronous.
        async = false;
    }

    /**
     * The task is posted after the given delay.
     */
    @Override
    @SuppressLint("NewApi")
    public final Disposable scheduleDirect(Runnable run, long delay, TimeUnit timeUnit) {
        if (run == null) throw new NullPointerException("run == null");
        if (timeUnit == null) throw new NullPointerException("unit == null");

        // RxJavaPlugins.onSchedule lets a global hook wrap or replace the task before it is
        // posted.
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);

        // Setting the message callback makes the Handler run the task's run() when the message is
        // delivered.
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }

        // toMillis truncates, so a delay of 1500 microseconds becomes 1 ms, and the Handler treats
        // a negative delay as zero.
        handler.sendMessageDelayed(message, timeUnit.toMillis(delay));

        // The returned ScheduledRunnable cancels only this post; the message carries no token, so
        // no worker's dispose ever removes it.
        return scheduled;
    }

    @Override
    public final Scheduler.Worker createWorker() {
        // Each worker shares this scheduler's Handler but keeps its own disposed flag.
        return new HandlerWorker(handler, async);
    }

    static final class HandlerWorker extends Scheduler.Worker {
        private final Handler handler;
        private final boolean async;
        /**
         * Volatile, so a dispose on one thread is seen by schedule on another.
         */
        private volatile boolean disposed;


        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @SuppressLint("NewApi")
        @Override
        public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker returns EmptyDisposable.INSTANCE without posting anything.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

            // Each call wraps the task afresh, so the returned Disposable cancels only this one
            // post, while dispose() on the worker cancels all of them.
            ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);

            Message message = Message.obtain(handler, scheduled);
            // Tagging the message with the worker lets dispose() remove every pending message of this
            // worker with one removeCallbacksAndMessages call.
            message.obj = this;

            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return EmptyDisposable.INSTANCE;
            }

            return scheduled;
        }

        /**
         * The flag is set before removing messages, so a concurrent schedule call sees it on its
         * re-check and removes its own post.
         */
        @Override
        public final void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }
    }

    static final class ScheduledRunnable implements Disposable, Runnable {
        private final Handler handler;
        private final Runnable delegate;
        private volatile boolean disposed;

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        /**
         * A throwable from the task goes to RxJavaPlugins.onError instead of propagating into the
         * Handler's looper.
         */
        @Override
        public final void run() {
            try {
                delegate.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }

        /**
         * This removes pending posts of this runnable only. A run already in progress continues.
         */
        @Override
        public final void dispose() {
            // Pending posts are removed before the flag is set, and isDisposed turns true only
            // through this call, not when the task has merely run.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }

    }
}

/*
 * Provides shared static executors for background and network work, a Handler bound to the main
 * looper, and an Executor that posts to it, plus per-instance pools for general and secondary
 * tasks. The static fields are built when the class loads; each instance's pools can be stopped
 * once, after which its execute methods drop tasks.
 */
package com.my.target.publisher.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadPools {

    /**
     * With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never grows past its core size,
     * so each static pool runs one task at a time and queues the rest.
     */
    public static final Executor backgroundExecutor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    public static final Executor networkExecutor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    public static final Executor mainExecutor;

    public static final Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        mainExecutor = (r) -> mainHandler.post(r);
    }

    private final ThreadPoolExecutor taskExecutor;
    private final ThreadPoolExecutor secondaryExecutor;

    private final AtomicBoolean shutDownFlag;

    {
        // By the same rule taskExecutor runs at most two tasks at once and secondaryExecutor one.
        taskExecutor = new ThreadPoolExecutor(2, 4, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        secondaryExecutor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        shutDownFlag = new AtomicBoolean(false);
    }

    public void shutdown() {
        // compareAndSet lets only the first call stop the pools; shutdownNow interrupts running
        // tasks and discards queued ones.
        if (!shutDownFlag.compareAndSet(false, true)) {
            return;
        }
        taskExecutor.shutdownNow();
        secondaryExecutor.shutdownNow();
    }

    public void execute(Runnable task) {
        if (shutDownFlag.get()) {
            return;
        }
        taskExecutor.execute(task);
    }

    public void executeSecondary(Runnable task) {
        if (shutDownFlag.get()) {
            return;
        }
        secondaryExecutor.execute(task);
    }

}

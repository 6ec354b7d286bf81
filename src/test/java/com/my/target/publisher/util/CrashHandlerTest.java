/*
 * Puts a recording handler in place as the default uncaught-exception handler before App installs
 * CrashHandler, then crashes a worker thread. CrashHandler must track an uncaught_exception event
 * with the thread's name and the exception's text, then hand the same exception to the recorded
 * handler.
 */
package com.my.target.publisher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.my.tracker.MyTracker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public final class CrashHandlerTest {

    /** What the handler in place before App reached: the crash and the events tracked by then. */
    private static final List<Object> previous = new CopyOnWriteArrayList<>();

    // Runs in the sandbox before Robolectric creates App, whose onCreate installs CrashHandler.
    @BeforeClass
    public static void installPrevious() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            previous.add(e);
            // The event count taken here must equal the count after the crash, which shows the
            // event was tracked before the handoff.
            previous.add(MyTracker.getTrackedEvents().size());
        });
    }

    @Test
    public void uncaughtExceptionIsTrackedThenPassedOn() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        IllegalStateException crash = new IllegalStateException("boom");
        Thread worker = new Thread(() -> {
            throw crash;
        }, "worker-7");
        worker.start();
        // The uncaught-exception handler runs on the dying thread, so join returns only after both
        // handlers are done.
        worker.join();

        List<MyTracker.Event> events = MyTracker.getTrackedEvents();
        MyTracker.Event event = events.get(events.size() - 1);
        assertEquals("uncaught_exception", event.name);
        assertEquals(Map.of("thread_name", "worker-7", "exception", "java.lang.IllegalStateException: boom"), event.params);
        assertEquals(2, previous.size());
        assertSame(crash, previous.get(0));
        assertEquals(events.size(), previous.get(1));
    }
}

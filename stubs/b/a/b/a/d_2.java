package b.a.b.a;

import java.util.concurrent.Executor;

/** Stand-in for the analytics SDK's event Subscriber: subscribe(type, executor, handler). */
public interface d_2 {
    void a(Class<?> type, Executor executor, b_2 handler);
}

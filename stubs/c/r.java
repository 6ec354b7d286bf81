package c;

import okhttp3.Dispatcher;

/** Stand-in for OkHttp's Dispatcher: hands on to okhttp3.Dispatcher. */
public final class r {
    final Dispatcher dispatcher = new Dispatcher();

    /** setMaxRequests. */
    public void a(int maxRequests) {
        dispatcher.setMaxRequests(maxRequests);
    }

    /** setMaxRequestsPerHost. */
    public void b(int maxRequestsPerHost) {
        dispatcher.setMaxRequestsPerHost(maxRequestsPerHost);
    }
}

package c;

import okhttp3.Request;

/** Stand-in for OkHttp's Request: hands on to okhttp3.Request. */
public final class I {
    final Request request;

    I(Request request) {
        this.request = request;
    }

    /** Stand-in for Request.Builder. */
    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url. */
        public a_2 b(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader. */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** post. */
        public a_2 a(K body) {
            builder.post(body.body);
            return this;
        }

        /** build. */
        public I a() {
            return new I(builder.build());
        }
    }
}

package c;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Stand-in for OkHttp's client (OkHttpClient): hands on to okhttp3.OkHttpClient. */
public final class E {
    final OkHttpClient client;

    E(OkHttpClient client) {
        this.client = client;
    }

    /** newCall. */
    public b_2 a(I request) {
        return new b_2(client.newCall(request.request));
    }

    /** A prepared call (okhttp3.Call). */
    public static final class b_2 {
        private final Call call;

        b_2(Call call) {
            this.call = call;
        }

        /** Runs the call; an I/O failure comes out unchecked, as callers catch no IOException. */
        public L execute() {
            try {
                return new L(call.execute());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Stand-in for OkHttpClient.Builder. */
    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** connectTimeout. */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout. */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout. */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** dispatcher. */
        public a_2 a(r dispatcher) {
            builder.dispatcher(dispatcher.dispatcher);
            return this;
        }

        /** build. */
        public E a() {
            return new E(builder.build());
        }
    }
}

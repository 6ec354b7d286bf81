package c;

import okhttp3.FormBody;

/** Stand-in for OkHttp's FormBody: hands on to okhttp3.FormBody. */
public final class x extends K {
    x(FormBody body) {
        super(body);
    }

    /** Stand-in for FormBody.Builder. */
    public static final class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        /** add. */
        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build. */
        public x a() {
            return new x(builder.build());
        }
    }
}

package c;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import okhttp3.ResponseBody;

/** Stand-in for OkHttp's ResponseBody: hands on to okhttp3.ResponseBody. */
public final class N {
    private final ResponseBody body;

    N(ResponseBody body) {
        this.body = body;
    }

    /** string; an I/O failure comes out unchecked, as callers catch no IOException. */
    public String n() {
        try {
            return body.string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** byteStream. */
    public InputStream j() {
        return body.byteStream();
    }
}

package c;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Stand-in for OkHttp's Response: hands on to okhttp3.Response. */
public final class L implements Closeable {
    private final Response response;
    private final N body;

    L(Response response) {
        this.response = response;
        ResponseBody responseBody = response.body();
        this.body = responseBody == null ? null : new N(responseBody);
    }

    /** code. */
    public int l() {
        return response.code();
    }

    /** isSuccessful. */
    public boolean o() {
        return response.isSuccessful();
    }

    /** body. */
    public N j() {
        return body;
    }

    @Override
    public void close() {
        response.close();
    }
}

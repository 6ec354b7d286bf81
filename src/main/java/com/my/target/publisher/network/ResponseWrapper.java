package com.my.target.publisher.network;

import okhttp3.Response;

import java.io.Closeable;

/**
 * Wraps an OkHttp response so callers see a status code, a typed body from a subclass and close,
 * which releases the response.
 */
public abstract class ResponseWrapper<TBody> implements Closeable {
    public abstract TBody body();

    public final int statusCode() {
        return response.code();
    }

    @Override
    public final void close() {
        response.close();
    }

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ResponseWrapper(final Response response) {
        this.response = response;
    }

    final Response response;
}

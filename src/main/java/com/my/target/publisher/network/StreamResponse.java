package com.my.target.publisher.network;

import okhttp3.Response;

import java.io.InputStream;

final class StreamResponse extends ResponseWrapper<InputStream> {
    StreamResponse(final Response response) {
        super(response);
    }

    @Override
    public InputStream body() {
        // Returns null unless response.isSuccessful() holds and response.body() is non-null.
        return response.isSuccessful() && response.body() != null ? response.body().byteStream() : null;
    }
}

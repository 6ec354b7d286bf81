package com.my.target.publisher.network;

import c.L;

import java.io.InputStream;

final class StreamResponse extends ResponseWrapper<InputStream> {
    StreamResponse(final L response) {
        super(response);
    }

    @Override
    public InputStream body() {
        // Returns null unless response.o() holds and response.j() is non-null.
        return response.o() && response.j() != null ? response.j().j() : null;
    }
}

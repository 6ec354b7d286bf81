package com.my.target.publisher.network;

import c.L;
import c.N;

import com.my.target.publisher.model.BaseError;

class StringRequest extends BaseRequest<String> {
    StringRequest(String url) {
        super(url);
    }

    @Override
    protected String parseResponse(L response) {
        // When response.o() is false, response.l() becomes errorCode and null is returned, and
        // execute's catch does not run.
        if (response.o()) {
            N body = response.j();
            return body != null ? body.n() : null;
        } else {
            this.error = new BaseError("Unsuccessful request", "Server returned code " + response.l(), response.l());
            return null;
        }
    }
}

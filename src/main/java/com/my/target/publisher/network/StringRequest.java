package com.my.target.publisher.network;

import okhttp3.Response;
import okhttp3.ResponseBody;

import com.my.target.publisher.model.BaseError;

import java.io.IOException;

class StringRequest extends BaseRequest<String> {
    StringRequest(String url) {
        super(url);
    }

    @Override
    protected String parseResponse(Response response) throws IOException {
        // When response.isSuccessful() is false, response.code() becomes errorCode and null is returned, and
        // execute's catch does not run.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            return body != null ? body.string() : null;
        } else {
            this.error = new BaseError("Unsuccessful request", "Server returned code " + response.code(), response.code());
            return null;
        }
    }
}

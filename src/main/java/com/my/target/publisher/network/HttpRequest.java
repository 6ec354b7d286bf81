/*
 * Sends a blocking HTTP request and hands back the open response as a stream, leaving the caller
 * to close it. Unlike BaseRequest, failures are not caught: execute throws IOException on a
 * network failure. It returns a wrapper even for an unsuccessful status, so callers must check
 * statusCode or a null body.
 */
package com.my.target.publisher.network;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public final class HttpRequest {
    private static final OkHttpClient client;

    static {
        // Captured once at class load from HttpClientHolder, as in BaseRequest.
        client = HttpClientHolder.client;
    }

    private final String url;
    private String body;
    private String mediaType;
    private Map<String, String> formParams;
    private Map<String, String> headers;

    public HttpRequest(final String url) {
        this.url = url;
    }

    // Same precedence as BaseRequest: a raw body, with text/html UTF-8 by default, wins over form
    // parameters, and with neither the request is a GET.
    private Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        if ((headers != null) && (!headers.isEmpty())) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        RequestBody body;

        if (this.body != null) {
            MediaType mediaType = MediaType.parse(this.mediaType == null ? "text/html; charset=utf-8" : this.mediaType);

            if (mediaType != null) {
                body = RequestBody.create(mediaType, this.body);
                requestBuilder.post(body);
            }
        } else {
            if ((formParams != null) && (!formParams.isEmpty())) {
                FormBody.Builder formBuilder = new FormBody.Builder();

                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }

                body = formBuilder.build();
                requestBuilder.post(body);
            }
        }

        return requestBuilder.build();
    }

    // The response is not closed here; the returned wrapper owns it and must be closed, for
    // example with try-with-resources, to free the connection.
    public ResponseWrapper<InputStream> execute() throws IOException {
        Request request = buildRequest();
        final Response response = client.newCall(request).execute();

        return new StreamResponse(response);
    }

    // Replaces any earlier header map; it does not merge.
    public HttpRequest setHeaders(final Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
}

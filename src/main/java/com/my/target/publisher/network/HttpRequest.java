package com.my.target.publisher.network;

import c.C;
import c.E;
import c.I;
import c.K;
import c.L;
import c.x;

import java.io.InputStream;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public final class HttpRequest {
    private static final E client;

    static {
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

    private I buildRequest() {
        I.a_2 requestBuilder = new I.a_2();

        requestBuilder.b(url);

        // Headers are added in the map's iteration order.
        if ((headers != null) && (!headers.isEmpty())) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        K body;

        // Same rules as BaseRequest: body beats form params, and the default media type is
        // text/html UTF-8.
        if (this.body != null) {
            C mediaType = C.b(this.mediaType == null ? "text/html; charset=utf-8" : this.mediaType);

            if (mediaType != null) {
                body = K.a(mediaType, this.body);
                requestBuilder.a(body);
            }
        } else {
            if ((formParams != null) && (!formParams.isEmpty())) {
                x.a_2 formBuilder = new x.a_2();

                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    formBuilder.a(entry.getKey(), entry.getValue());
                }

                body = formBuilder.a();
                requestBuilder.a(body);
            }
        }

        return requestBuilder.a();
    }

    // Unlike BaseRequest.execute, nothing is caught here and the response stays open. The caller
    // owns the wrapper and must close it.
    public ResponseWrapper<InputStream> execute() {
        I request = buildRequest();
        final L response = client.a(request).execute();

        return new StreamResponse(response);
    }

    public HttpRequest setHeaders(final Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
}

/*
 * Runs one blocking HTTP call and stores the outcome on the request object, in result or error,
 * instead of throwing. The caller configures headers and either a raw body or form parameters
 * through chained setters, then calls execute. buildRequest turns that state into an OkHttp
 * request, and the subclass's parseResponse turns the response into T. Every instance uses the
 * client from HttpClientHolder.
 */
package com.my.target.publisher.network;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.my.target.publisher.model.BaseError;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP client wrapper
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseRequest<T> {
    private static final OkHttpClient client;

    static {
        // Copied once when this class loads; reassigning HttpClientHolder.client afterwards does
        // not reach this class.
        client = HttpClientHolder.client;
    }

    private String body;
    private String mediaType;
    private Map<String, String> formParams;
    private Map<String, String> headers;

    public final String url;


    // Only written on the path through parseResponse; it stays null when the call throws.
    public T result;
    public BaseError error;

    BaseRequest(String url) {
        this.url = url;
    }

    public static BaseRequest<String> create(String url) {
        return new StringRequest(url);
    }

    // try-with-resources closes the response even when parseResponse throws. Any exception,
    // including a network failure, becomes an error with code 1, and the same object is returned
    // for chaining.
    public final BaseRequest<T> execute() {
        try (Response response = client.newCall(buildRequest()).execute()) {
            result = parseResponse(response);
        } catch (Exception e) {
            handleError(e);
        }

        return this;
    }

    // Clears any raw body, because buildRequest gives the raw body priority and would otherwise
    // ignore these parameters.
    public BaseRequest<T> setFormParams(Map<String, String> formParams) {
        this.body = null;
        this.mediaType = null;
        this.formParams = formParams;

        return this;
    }

    public BaseRequest<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;

        return this;
    }

    // Form parameters are left in place but are ignored while a body is set.
    public BaseRequest<T> setBody(String body, String mediaType) {
        this.body = body;
        this.mediaType = mediaType;

        return this;
    }

    protected abstract T parseResponse(Response response) throws IOException;

    private void handleError(Exception e) {
        error = new BaseError(e.toString(), e.toString() + " url = " + url, 1);
        e.printStackTrace();
    }

    private Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends rather than replaces, so these values are added to any header
                // of the same name.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        RequestBody body;

        // With no media type given, text/html UTF-8 is used. If MediaType.parse yields null, the request goes
        // out without a body.
        if (this.body != null) {
            MediaType mediaType = MediaType.parse(this.mediaType == null ? "text/html; charset=utf-8" : this.mediaType);

            if (mediaType != null) {
                body = RequestBody.create(mediaType, this.body);
                requestBuilder.post(body);
            }
        } else {
            // With neither a body nor non-empty form parameters, no method is set and OkHttp sends
            // a GET.
            if (formParams != null && !formParams.isEmpty()) {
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
}

package com.my.target.publisher.network;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Builds the single OkHttp client that BaseRequest and HttpRequest share, so both use the same
 * dispatcher, connection pool and timeouts.
 */
final class HttpClientHolder {
    public static OkHttpClient client = createClient();

    private static OkHttpClient createClient() {
        Dispatcher dispatcher = new Dispatcher();

        // Caps the dispatcher at four requests overall and two per host.
        dispatcher.setMaxRequests(4);
        dispatcher.setMaxRequestsPerHost(2);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connect, read and write each have their own 20-second limit.
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.dispatcher(dispatcher);

        return builder.build();
    }
}

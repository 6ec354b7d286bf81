package com.my.target.publisher.network;

import c.E;
import c.r;

import java.util.concurrent.TimeUnit;

final class HttpClientHolder {
    /**
     * Shared by BaseRequest and HttpRequest, which each copy it once at class load, so reassigning
     * it later reaches neither.
     */
    public static E client = createClient();

    private static E createClient() {
        r dispatcher = new r();

        dispatcher.a(4);
        dispatcher.b(2);

        E.a_2 builder = new E.a_2();

        builder.a(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        builder.c(20L, TimeUnit.SECONDS);
        builder.a(dispatcher);

        return builder.a();
    }
}

package com.my.target.publisher.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.my.target.publisher.model.DateRange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public final class NetworkTest {

    /** Answers /missing with 404, anything else with its content type and body. */
    private static HttpServer echo() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            byte[] out = (ex.getRequestHeaders().getFirst("Content-Type") + "|" + new String(in, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void errors() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BaseRequest<String> refused = BaseRequest.create("http://127.0.0.1:" + port + "/x").execute();
        assertEquals(1, refused.error.errorCode);
        assertNull(refused.result);

        HttpServer server = echo();
        try {
            BaseRequest<String> missing = BaseRequest.create("http://127.0.0.1:" + server.getAddress().getPort() + "/missing").execute();
            assertEquals(404, missing.error.errorCode);
            assertNull(missing.result);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bodyWinsOverFormParams() throws Exception {
        HttpServer server = echo();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            Map<String, String> form = Map.of("grant_type", "password");
            assertEquals("text/plain; charset=utf-8|hello",
                    BaseRequest.create(url).setFormParams(form).setBody("hello", "text/plain; charset=utf-8").execute().result);
            assertEquals("application/x-www-form-urlencoded|grant_type=password",
                    BaseRequest.create(url).setBody("hello", null).setFormParams(form).execute().result);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void padStatsUrl() {
        System.setProperty("publisher.api.base", "http://127.0.0.1:9");
        Calendar from = Calendar.getInstance();
        from.set(2024, Calendar.MARCH, 4);
        Calendar to = Calendar.getInstance();
        to.set(2024, Calendar.MARCH, 10);
        assertEquals("http://127.0.0.1:9/api/v2/statistics/partner/pads/day.json?id=7001,7002&date_from=04.03.2024&date_to=10.03.2024",
                ApiUrls.padStats(Arrays.asList(7001L, 7002L), new DateRange(from.getTimeInMillis(), to.getTimeInMillis())).url);
    }
}

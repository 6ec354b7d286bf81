/*
 * Checks how BaseRequest reports failures. Nothing listening gives error code 1, an HTTP 404 gives
 * that status as the error code, and neither gives a result.
 */
package com.my.target.publisher.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public final class NetworkTest {

    @Test
    public void errors() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BaseRequest<String> refused = BaseRequest.create("http://127.0.0.1:" + port + "/x").execute();
        // A refused connection is reported with the code 1.
        assertEquals(1, refused.error.errorCode);
        assertNull(refused.result);

        // A local server bound to a free port answers every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 sends the status with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            // The HTTP status itself becomes the error code.
            BaseRequest<String> missing = BaseRequest.create("http://127.0.0.1:" + server.getAddress().getPort() + "/missing").execute();
            assertEquals(404, missing.error.errorCode);
            assertNull(missing.result);
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }
}

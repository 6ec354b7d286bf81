/*
 * Holds signIn, which the storage tests share, and a test of PublisherSync against malformed
 * answers. signIn routes every request through a local HTTP server that records its URI and either
 * answers it from the map or forwards it to Host's server. The test syncs real data and snapshots
 * what is stored. It then has every answer broken and checks that the snapshot is unchanged while
 * each sync now returns non-null.
 */
package com.my.target.publisher.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.my.target.publisher.Host;
import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.model.stats.Pad;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.RawStats;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public final class PublisherSyncTest {

    /**
     * Shared helper: puts a recording proxy in front of the stand-in server (a path in answers is
     * answered 200 with that body instead) and signs in through it. Returns the requests' URIs.
     */
    static List<String> signIn(Map<String, String> answers) throws Exception {
        String target = Host.server().baseUrl;
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port, which is read back below to build the base URL.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            requests.add(uri);
            // Looked up by path alone, so an answer applies whatever the query.
            String answer = answers.get(ex.getRequestURI().getPath());
            int code = 200;
            byte[] body;
            if (answer != null) {
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else {
                // Forwards the full URI, query included, copying only the method, the
                // Authorization header and any body.
                HttpURLConnection c = (HttpURLConnection) new URL(target + uri).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                c.setRequestProperty("Authorization", ex.getRequestHeaders().getFirst("Authorization"));
                byte[] sent = ex.getRequestBody().readAllBytes();
                if (sent.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(sent);
                }
                code = c.getResponseCode();
                // HttpURLConnection throws from getInputStream for codes of 400 and up, so their
                // body is read from the error stream instead.
                body = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            }
            // HttpServer treats a length of 0 as chunked, so an empty body is still sent correctly
            // before close.
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        System.setProperty("publisher.api.base", "http://127.0.0.1:" + proxy.getAddress().getPort());
        AuthManager.instance.loginWithPassword("publisher@example.com", "publisher123");
        Host.waitFor("the sign-in", AuthManager.instance::isAuthorized);
        // Cleared after the sign-in so callers count only the requests they cause.
        requests.clear();
        return requests;
    }

    @Test
    public void aFailedParseKeepsTheStoredData() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        signIn(answers);
        PublisherSync sync = new PublisherSync("odd-input");
        DateRange days = new DateRange(DateRange.startOfDay() - 2 * 86400000L, DateRange.startOfDay());
        assertNull(sync.syncAccount());
        assertNull(sync.syncPadGroups());
        assertNull(sync.syncPads(501));
        // The first round runs against the real server data and must return null from each sync.
        assertNull(sync.syncStatistics(501, sync.getPadIds(501), days));
        String stored = stored(sync, days);

        // Each answer breaks differently: a balance that is not a number, a list cut off mid-item,
        // and a pad whose id is a string.
        answers.put("/api/v2/user.json", "{\"id\":3001,\"username\":\"x\",\"currency\":\"USD\",\"account\":{\"balance\":\"lots\"}}");
        answers.put("/api/v2/group_pads.json", "{\"items\":[{\"id\":501,\"status\":\"deleted\",\"platform_id\":12,\"description\":\"x\"},{\"id\":");
        answers.put("/api/v2/group_pads/501.json", "{\"description\":\"x\",\"pads\":[{\"id\":7001,\"status\":\"deleted\",\"format_id\":102,\"description\":\"x\"},{\"id\":\"x\"}]}");
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(days.to);
        // The first row is well formed and would set today's shows for pad 7001 to 999. The second
        // row has no shows and a comma in its amount; because the snapshot must match, neither row
        // may be stored.
        answers.put("/api/v2/statistics/partner/pads/day.json", "{\"items\":[{\"id\":7001,\"rows\":[{\"date\":\"" + day
                + "\",\"shows\":999,\"amount\":\"1\"},{\"date\":\"" + day + "\",\"amount\":\"1,5\"}]}]}");
        assertNotNull(sync.syncAccount());
        assertNotNull(sync.syncPadGroups());
        assertNotNull(sync.syncPads(501));
        assertNotNull(sync.syncStatistics(501, sync.getPadIds(501), days));
        assertEquals(stored, stored(sync, days));
    }

    private static String stored(PublisherSync sync, DateRange days) {
        Money account = sync.getAccount();
        // The account's updatedAt and the groups' stamp are part of the snapshot, so a failed sync
        // must not advance them either.
        StringBuilder out = new StringBuilder(account.updatedAt + account.currency + account.formattedAmount + sync.getPadGroupsUpdatedAt());
        for (PadGroup group : sync.getPadGroups()) {
            out.append(' ').append(group.id).append(group.title).append(group.status).append(group.bannerId).append(group.updatedAt);
        }
        for (Pad pad : sync.getPadListItem(501).items) {
            out.append(' ').append(pad.id).append(pad.title).append(pad.status).append(pad.bannerId);
        }
        for (RawStats raw : sync.getRawStats(501, days)) {
            out.append(' ').append(raw.id).append(':').append(raw.shows).append(':').append(raw.spent);
        }
        return out.toString();
    }
}

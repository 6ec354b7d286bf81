// Stand-in for the ads API server: the JDK's HttpServer on 127.0.0.1 answers the token endpoint
// and the five GETs that ApiUrls builds from the accounts, groups, pads and daily figures of
// api-data.json (org.json from the android-all jar reads the file and writes the answers). The
// file is read again for every request, so what it serves changes when the file does.
package com.my.target.publisher.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    /** The data file, from the project root. */
    public static final String DATA_FILE = "stubs/com/my/target/publisher/server/api-data.json";
    public static final int EXPIRES_IN = 3600;

    private static final Pattern GROUP = Pattern.compile("/api/v2/group_pads/(\\d+)\\.json");
    private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    public final String baseUrl;
    private final HttpServer server;
    private final Path dataFile;
    /** access token -> {account id, expiry}; refresh token -> account id. */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();

    private ApiServer(int port, Path dataFile) throws Exception {
        this.dataFile = dataFile;
        data();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (HttpExchange ex = exchange) {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** port 0 takes a free port. */
    public static ApiServer start(int port, Path dataFile) throws Exception {
        return new ApiServer(port, dataFile);
    }

    private JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    /** Arguments: [port (default 8089) [data file]]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = start(port, Paths.get(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println(server.baseUrl);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/v2/oauth2/token.json")) {
            token(ex, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Object[] session = auth != null && auth.startsWith("Mycom ") ? accessTokens.get(auth.substring(6)) : null;
        if (session == null || Instant.now().isAfter((Instant) session[1])) {
            error(ex, 401, "invalid_token", "Missing, unknown or expired access token");
            return;
        }
        JSONObject data = data();
        JSONObject account = findById(data.getJSONArray("accounts"), (Long) session[0]);
        Matcher group = GROUP.matcher(path);
        if (path.equals("/api/v2/user.json")) {
            send(ex, 200, new JSONObject().put("id", account.getLong("id")).put("username", account.getString("login"))
                    .put("currency", account.getString("currency"))
                    .put("account", new JSONObject().put("balance", account.getString("balance"))));
        } else if (path.equals("/api/v2/group_pads.json")) {
            JSONArray items = new JSONArray();
            JSONArray groups = account.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                items.put(groupFields(groups.getJSONObject(i)));
            }
            send(ex, 200, new JSONObject().put("items", items));
        } else if (group.matches()) {
            JSONObject found = findById(account.getJSONArray("groups"), Long.parseLong(group.group(1)));
            if (found == null) {
                error(ex, 404, "not_found", "No such pad group");
                return;
            }
            JSONArray pads = new JSONArray();
            JSONArray source = found.getJSONArray("pads");
            for (int i = 0; i < source.length(); i++) {
                JSONObject pad = source.getJSONObject(i);
                pads.put(new JSONObject().put("id", pad.getLong("id")).put("status", pad.getString("status"))
                        .put("description", pad.getString("description")).put("format_id", pad.getLong("format_id")));
            }
            send(ex, 200, groupFields(found).put("pads", pads));
        } else if (path.equals("/api/v2/statistics/partner/pads/day.json")) {
            statistics(ex, account, form(ex.getRequestURI().getRawQuery()));
        } else if (path.equals("/api/v2/platforms.json")) {
            send(ex, 200, data.getJSONObject("platforms"));
        } else {
            error(ex, 404, "not_found", "Unknown resource " + path);
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws Exception {
        String grant = form.getOrDefault("grant_type", "");
        JSONArray accounts = data().getJSONArray("accounts");
        JSONObject account = null;
        String refreshToken = null;
        if (grant.equals("refresh_token")) {
            refreshToken = form.get("refresh_token");
            Long id = refreshToken == null ? null : refreshTokens.get(refreshToken);
            account = id == null ? null : findById(accounts, id);
        } else {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject candidate = accounts.getJSONObject(i);
                JSONObject providers = candidate.getJSONObject("providers");
                if (grant.equals("password") ? candidate.getString("login").equals(form.get("username"))
                        && candidate.getString("password").equals(form.get("password"))
                        : providers.optString(grant, "\0").equals(form.get("access_token"))) {
                    account = candidate;
                }
            }
            refreshToken = UUID.randomUUID().toString();
        }
        if (account == null) {
            error(ex, 401, "invalid_grant", "Invalid credentials or token for grant_type '" + grant + "'");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Object[]{account.getLong("id"), Instant.now().plusSeconds(EXPIRES_IN)});
        refreshTokens.put(refreshToken, account.getLong("id"));
        send(ex, 200, new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)
                .put("expires_in", EXPIRES_IN));
    }

    private void statistics(HttpExchange ex, JSONObject account, Map<String, String> query) throws Exception {
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(query.get("date_from"), QUERY_DATE);
            to = LocalDate.parse(query.get("date_to"), QUERY_DATE);
        } catch (RuntimeException e) {
            error(ex, 400, "invalid_request", "date_from and date_to must be dd.MM.yyyy");
            return;
        }
        LocalDate today = LocalDate.now();
        JSONArray items = new JSONArray();
        for (String id : query.getOrDefault("id", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            // Figures by date for this pad, found only among the signed-in account's pads.
            Map<LocalDate, JSONObject> days = new HashMap<>();
            JSONArray groups = account.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject pad = findById(groups.getJSONObject(i).getJSONArray("pads"), Long.parseLong(id));
                JSONArray figures = pad == null ? new JSONArray() : pad.getJSONArray("days");
                for (int j = 0; j < figures.length(); j++) {
                    days.put(today.minusDays(figures.getJSONObject(j).getLong("days_ago")), figures.getJSONObject(j));
                }
            }
            JSONArray rows = new JSONArray();
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                JSONObject figures = days.getOrDefault(day, new JSONObject());
                rows.put(new JSONObject().put("date", day.toString()).put("requests", figures.optLong("requests"))
                        .put("responses", figures.optLong("responses")).put("shows", figures.optLong("shows"))
                        .put("clicks", figures.optLong("clicks")).put("amount", figures.optString("amount", "0")));
            }
            items.put(new JSONObject().put("id", Long.parseLong(id)).put("rows", rows));
        }
        send(ex, 200, new JSONObject().put("items", items));
    }

    private static JSONObject groupFields(JSONObject group) throws Exception {
        return new JSONObject().put("id", group.getLong("id")).put("status", group.getString("status"))
                .put("platform_id", group.getLong("platform_id")).put("description", group.getString("description"));
    }

    private static JSONObject findById(JSONArray array, long id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong("id") == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void error(HttpExchange ex, int status, String error, String description) throws Exception {
        send(ex, status, new JSONObject().put("error", error).put("error_description", description).put("error_code", status));
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

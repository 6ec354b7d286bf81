/*
 * Downloads publisher data from the HTTP API, mirrors it into a local AppDatabase and serves reads
 * from that database. Each sync method builds a URL and passes it to fetchResponse, which adds the
 * headers and retries. A 200 response goes to a matching load method, which streams the JSON with
 * JsonReader inside one database transaction, commits on success and rolls back on any throwable.
 * Pad groups and pads are stamped with a load time, so rows missing from the latest response can
 * be deleted. The last load times of pad groups and platforms are kept as settings, and the read
 * methods pass straight through to the database.
 */
package com.my.target.publisher.storage;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.JsonReader;
import android.util.JsonToken;

import com.my.target.publisher.Logger;
import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.auth.AuthToken;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.model.BaseError;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.model.stats.PadListItem;
import com.my.target.publisher.model.stats.RawStats;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.model.stats.StatsWithItems;
import com.my.target.publisher.network.ApiUrls;
import com.my.target.publisher.network.HttpRequest;
import com.my.target.publisher.network.ResponseWrapper;
import com.my.target.publisher.status.StatusFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Sync and maintenance methods log throwables and report them as a BaseError, false or -1 rather
 * than throwing; the plain getters have no catch, so database exceptions reach the caller.
 */
final class PublisherSync {

    /**
     * One shared instance with status 0. It is returned when fetchResponse sees an interrupt, when
     * no response arrived and no error was given, or when a response arrived but could not be
     * stored, so the object alone does not tell these cases apart.
     */
    private static final BaseError genericError = new BaseError("Error", 0);
    /**
     * The single store for this instance; every load, delete and read below goes through it.
     */
    private final AppDatabase database;

    PublisherSync(String databaseName) {
        // Only opens the database; nothing is fetched until a sync method runs.
        this.database = new AppDatabase(databaseName);
    }

    /**
     * Makes up to three attempts and returns a success holding the open response only on status
     * 200; the caller then owns the wrapper and must close it, which each load method does through
     * try-with-resources. A non-200 response is closed and retried, so statuses 500, 502 and 503
     * over three attempts give a failure carrying 503, the last status seen.
     */
    private static Result<ResponseWrapper<InputStream>> fetchResponse(ApiUrls apiUrls) {
        // Captured once so the interrupt flag can be checked before each attempt and again after
        // each response.
        Thread thread = Thread.currentThread();
        try {
            // The same map serves every attempt; the Authorization entry is overwritten with the
            // token read on each attempt.
            ArrayMap<String, String> headers = new ArrayMap<>();
            headers.put("X-Target-Client-Override", "mytarget-publisher-android");
            int statusCode = 0;
            for (int attemptNumber = 0; attemptNumber < 3; attemptNumber++) {
                if (thread.isInterrupted()) {
                    return Result.failure(genericError);
                }
                AuthToken authToken = AuthManager.instance.getToken();
                // Without a token no request is sent: the loop stops at once and the failure
                // carries 401, with no further attempts.
                if (authToken != null) {
                    headers.put("Authorization", "Mycom " + authToken.accessToken);
                    HttpRequest httpRequest = new HttpRequest(apiUrls.url);
                    httpRequest.setHeaders(headers);
                    ResponseWrapper<InputStream> responseWrapper = httpRequest.execute();
                    // An interrupt during the request means no caller will receive this response,
                    // so it is closed here before returning.
                    if (thread.isInterrupted()) {
                        responseWrapper.close();
                        return Result.failure(genericError);
                    }
                    statusCode = responseWrapper.statusCode();
                    if (statusCode == 200) {
                        return Result.success(responseWrapper, true);
                    }
                    // Closed before the next attempt so each retry starts without the previous
                    // stream open; only its status code is kept.
                    responseWrapper.close();
                } else {
                    statusCode = 401;
                    break;
                }
            }
            return Result.failure(new BaseError("Unsuccessful request", statusCode));
        } catch (Exception exception) {
            String message = exception.toString();
            BaseError baseError = new BaseError("Unsuccessful request", message, 0);
            Logger.error(message);
            return Result.failure(baseError);
        }
    }

    /**
     * Walks a platform tree depth-first, reading objects until the enclosing array, object or
     * document ends, and upserts each node's id and description. A node is written only after all
     * its fields, children included, have been read, so children are stored before their parent
     * and key order within a node does not matter. On a fresh reader it handles one root object; a
     * missing id is stored as 0 and a missing description as null.
     */
    private static void parseGroupTree(AppDatabase database, JsonReader jsonReader) throws IOException {
        String description;
        while (hasNextItem(jsonReader)) {
            jsonReader.beginObject();
            long id = 0;
            // Reset per object, as is the id, so a node without a description does not inherit one
            // from the node read before it.
            description = null;
            while (hasNextItem(jsonReader)) {
                String name = jsonReader.nextName();
                byte type = -1;
                // A two-step string switch: the hash picks a candidate and equals confirms it, so
                // a different key with the same hash still reaches skipValue.
                int hash = name.hashCode();
                switch (hash) {
                    case -1724546052:
                        if (name.equals("description")) {
                            type = 1;
                        }
                        break;
                    case 3355:
                        if (name.equals("id")) {
                            type = 0;
                        }
                        break;
                    case 1659526655:
                        if (name.equals("children")) {
                            type = 2;
                        }
                        break;
                }
                switch (type) {
                    case 0:
                        id = jsonReader.nextLong();
                        break;
                    case 1:
                        description = jsonReader.nextString();
                        break;
                    case 2:
                        jsonReader.beginArray();
                        // Entered between beginArray and endArray, so recursion depth follows the
                        // nesting of children in the response.
                        parseGroupTree(database, jsonReader);
                        jsonReader.endArray();
                        break;
                    default:
                        // Unknown keys are skipped whole, nested values included, which keeps the
                        // reader aligned on the next name.
                        jsonReader.skipValue();
                        break;
                }
            }
            database.upsertPlatform(id, description);
            jsonReader.endObject();
        }
    }

    /**
     * Tells whether the current array or object holds another element without consuming anything,
     * so the caller still reads the value or closes the scope. Treating END_DOCUMENT as an end too
     * lets the same loop stop after a top-level value.
     */
    private static boolean hasNextItem(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        return token != JsonToken.END_OBJECT && token != JsonToken.END_ARRAY && token != JsonToken.END_DOCUMENT;
    }


    /**
     * Replaces the stored pad groups with the response's items array in one transaction. Each
     * group is upserted with the load time, then groups with an older stamp are deleted, so a
     * group missing from the response disappears only if the whole response parses. A null body
     * returns false before any transaction begins.
     */
    private static boolean loadPadGroups(AppDatabase database, ResponseWrapper<InputStream> wrapper) {
        try (ResponseWrapper<InputStream> response = wrapper) {
            InputStream stream = response.body();
            if (stream == null) {
                return false;
            }

            // JsonReader to parse stream on the fly without load all data to RAM
            try (JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
                // Start transaction
                database.beginTransaction();

                // Remember the loading time in case we need to clear the outdated data later
                long loadingNs = System.currentTimeMillis();

                // Read json object
                reader.beginObject();
                // Top-level keys other than items are skipped, so extra fields in the response are
                // ignored.
                while (hasNextItem(reader)) {
                    switch (reader.nextName()) {
                        case "items": {
                            // Properties for storage, kept from the previous entry when missing
                            String groupName = "";

                            // Iterate json array
                            reader.beginArray();
                            long groupId = 0;
                            long platformId = 0;
                            long status = 0;
                            while (hasNextItem(reader)) {
                                // Iterate json object fields
                                reader.beginObject();
                                while (hasNextItem(reader)) {
                                    switch (reader.nextName()) {
                                        case "id": {
                                            groupId = reader.nextLong();
                                            break;
                                        }
                                        case "description": {
                                            groupName = reader.nextString();
                                            break;
                                        }
                                        case "platform_id": {
                                            platformId = reader.nextLong();
                                            break;
                                        }
                                        case "status": {
                                            // Status arrives as a string and is stored as the
                                            // numeric id StatusFilter returns for it.
                                            status = StatusFilter.toStatusId(reader.nextString());
                                            break;
                                        }
                                        default: {
                                            reader.skipValue();
                                        }
                                    }

                                }
                                reader.endObject();

                                // Store entry
                                database.upsertPadGroup(groupId, loadingNs, platformId, status, groupName);
                            }
                            reader.endArray();
                            break;
                        }
                        default: {
                            reader.skipValue();
                        }
                    }
                }

                // Remove outdated data
                database.deletePadGroupsOlderThan(loadingNs);

                // Store related meta information about the action
                database.setSetting("padgroups_updated_at", String.valueOf(loadingNs));
                // The upserts, the deletion of stale groups and the new padgroups_updated_at value
                // are committed together.
                database.commitTransaction();
                return true;
            }
        } catch (Throwable t) {
            Logger.error(t.toString());
            database.rollbackTransaction();
            return false;
        }
    }

    /**
     * Stores the pads of one group and refreshes that group's own row. Pads are stamped with the
     * load time, then pads of this group with an older stamp are deleted, leaving other groups'
     * pads untouched. The group's platform_id, status and description are written after the whole
     * object is read, so they apply whether those keys come before or after the pads array.
     */
    private static boolean loadPads(AppDatabase database, ResponseWrapper<InputStream> wrapper, long groupId) {
        try (ResponseWrapper<InputStream> response = wrapper) {
            InputStream stream = response.body();
            if (stream == null) {
                return false;
            }
            try (JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
                // The inner try rolls back only once the transaction is open; the outer catch
                // covers failures reading the body or closing the stream, where there is nothing
                // to roll back.
                try {
                    database.beginTransaction();
                    reader.beginObject();
                    long platformId = 0;
                    long status = 0;
                    String description = null;
                    // Wall-clock milliseconds shared by every pad of this load and passed twice to
                    // updatePadGroup.
                    long loadingNs = System.currentTimeMillis();
                    while (hasNextItem(reader)) {
                        switch (reader.nextName()) {
                            case "platform_id": {
                                platformId = reader.nextLong();
                                break;
                            }
                            case "status": {
                                status = StatusFilter.toStatusId(reader.nextString());
                                break;
                            }
                            case "description": {
                                description = reader.nextString();
                                break;
                            }
                            case "pads": {
                                reader.beginArray();
                                long padId = 0;
                                long padStatus = 0;
                                long formatId = 0;
                                String padDescription = null;
                                while (hasNextItem(reader)) {
                                    reader.beginObject();
                                    while (hasNextItem(reader)) {
                                        switch (reader.nextName()) {
                                            case "id": {
                                                padId = reader.nextLong();
                                                break;
                                            }
                                            case "status": {
                                                padStatus = StatusFilter.toStatusId(reader.nextString());
                                                break;
                                            }
                                            case "format_id": {
                                                formatId = reader.nextLong();
                                                break;
                                            }
                                            case "description": {
                                                padDescription = reader.nextString();
                                                break;
                                            }
                                            default: {
                                                reader.skipValue();
                                            }
                                        }
                                    }
                                    reader.endObject();
                                    // groupId comes from the argument, not the JSON, so pads are
                                    // filed under the group that was requested.
                                    database.upsertPad(padId, loadingNs, groupId, padStatus, formatId, padDescription);
                                }
                                reader.endArray();
                                break;
                            }
                            default: {
                                reader.skipValue();
                            }
                        }
                    }
                    database.deletePadsOlderThan(loadingNs, groupId);
                    database.updatePadGroup(groupId, loadingNs, loadingNs, platformId, status, description);
                    database.commitTransaction();
                    return true;
                } catch (Throwable t) {
                    Logger.error(t.toString());
                    database.rollbackTransaction();
                    return false;
                }
            }
        } catch (Throwable t) {
            Logger.error(t.toString());
            return false;
        }
    }

    /**
     * Rebuilds the platform table by clearing it and refilling it from the tree inside one
     * transaction. A failed parse rolls back to the previous platforms instead of leaving the
     * table empty, and platforms_updated_at is written only when the refill succeeds.
     */
    private static boolean loadPlatforms(AppDatabase database, ResponseWrapper<InputStream> wrapper) {
        try (ResponseWrapper<InputStream> response = wrapper) {
            InputStream stream = response.body();
            if (stream == null) {
                return false;
            }
            try (JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
                try {
                    database.beginTransaction();
                    database.clearPlatforms();
                    // The reader is still at the document start, so the response must be a single
                    // root object, which parseGroupTree enters itself.
                    parseGroupTree(database, reader);
                    database.setSetting("platforms_updated_at", String.valueOf(System.currentTimeMillis()));
                    database.commitTransaction();
                    return true;
                } catch (Throwable t) {
                    database.rollbackTransaction();
                    Logger.error(t.toString());
                    return false;
                }
            }
        } catch (Throwable t) {
            Logger.error(t.toString());
            return false;
        }
    }

    /**
     * Stores the daily rows of padGroupId's pads. Old rows are not deleted here; pruning is left to
     * deleteOutdatedData.
     */
    private static boolean loadStatistics(AppDatabase database, ResponseWrapper<InputStream> wrapper, long padGroupId) {
        try (ResponseWrapper<InputStream> response = wrapper) {
            InputStream stream = response.body();
            if (stream == null) {
                return false;
            }
            try (JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
                try {
                    database.beginTransaction();
                    // The format uses the default locale and the default time zone, so each
                    // yyyy-MM-dd value becomes the epoch milliseconds of local midnight on that
                    // day.
                    Locale locale = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                    reader.beginObject();
                    while (hasNextItem(reader)) {
                        switch (reader.nextName()) {
                            case "items": {
                                // Every row from this response is stamped with the start of the
                                // current day from DateRange rather than the exact time.
                                long loadingNs = DateRange.startOfDay();
                                reader.beginArray();
                                long padId = 0;
                                long requests = 0;
                                double amount = 0;
                                long responses = 0;
                                long shows = 0;
                                long clicks = 0;
                                long date = 0;

                                while (hasNextItem(reader)) {
                                    reader.beginObject();
                                    while (hasNextItem(reader)) {
                                        switch (reader.nextName()) {
                                            case "id": {
                                                padId = reader.nextLong();
                                                break;
                                            }
                                            case "rows": {
                                                reader.beginArray();
                                                while (hasNextItem(reader)) {
                                                    reader.beginObject();
                                                    while (hasNextItem(reader)) {
                                                        switch (reader.nextName()) {
                                                            case "amount": {
                                                                // Read through nextString and then parsed, which
                                                                // takes the value whether the JSON holds a number or
                                                                // a numeric string; a non-numeric value throws and
                                                                // rolls back the whole load.
                                                                amount = Double.parseDouble(reader.nextString());
                                                                break;
                                                            }
                                                            case "shows": {
                                                                shows = reader.nextLong();
                                                                break;
                                                            }
                                                            case "clicks": {
                                                                clicks = reader.nextLong();
                                                                break;
                                                            }
                                                            case "date": {
                                                                // An unparsable date makes parse throw
                                                                // ParseException, which rolls back every row of this
                                                                // response.
                                                                date = dateFormat.parse(reader.nextString()).getTime();
                                                                break;
                                                            }
                                                            case "requests": {
                                                                requests = reader.nextLong();
                                                                break;
                                                            }
                                                            case "responses": {
                                                                responses = reader.nextLong();
                                                                break;
                                                            }
                                                            default: {
                                                                reader.skipValue();
                                                            }
                                                        }
                                                    }
                                                    reader.endObject();
                                                    // Written when each row object closes, using the pad
                                                    // id read earlier in the same item, so an item's id
                                                    // must come before its rows for those rows to be
                                                    // stored under that pad.
                                                    database.upsertSchedule(padId, date, loadingNs, padGroupId, requests, responses, shows, clicks, amount);
                                                }
                                                reader.endArray();
                                                break;
                                            }
                                            default: {
                                                reader.skipValue();
                                            }
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                                break;
                            }
                            default: {
                                reader.skipValue();
                            }
                        }
                    }
                    database.commitTransaction();
                    return true;
                } catch (Throwable t) {
                    Logger.error(t.toString());
                    database.rollbackTransaction();
                    return false;
                }
            }
        } catch (Throwable t) {
            Logger.error(t.toString());
            return false;
        }
    }

    /**
     * Writes one account row from the top-level object after every field has been read. The "id"
     * key is stored as userId.
     */
    private static boolean loadAccount(AppDatabase database, ResponseWrapper<InputStream> wrapper) {
        try (ResponseWrapper<InputStream> response = wrapper) {
            InputStream stream = response.body();
            if (stream == null) {
                return false;
            }
            try (JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
                try {
                    database.beginTransaction();
                    reader.beginObject();
                    long loadingNs = System.currentTimeMillis();
                    long userId = 0;
                    String userName = null;
                    String currency = null;
                    double balance = 0;
                    while (hasNextItem(reader)) {
                        switch (reader.nextName()) {
                            case "id": {
                                userId = reader.nextLong();
                                break;
                            }
                            case "username": {
                                userName = reader.nextString();
                                break;
                            }
                            case "currency": {
                                currency = reader.nextString();
                                break;
                            }
                            case "account": {
                                reader.beginObject();
                                while (hasNextItem(reader)) {
                                    switch (reader.nextName()) {
                                        case "balance": {
                                            // Only balance is read from the nested account object;
                                            // other keys there are skipped. A non-numeric balance
                                            // throws and rolls back.
                                            balance = Double.parseDouble(reader.nextString());
                                            break;
                                        }
                                        default: {
                                            reader.skipValue();
                                        }
                                    }
                                }
                                reader.endObject();
                                break;
                            }
                            default: {
                                reader.skipValue();
                            }
                        }
                    }
                    // Keys missing from the response are stored as 0 or null.
                    database.upsertFormat(userId, loadingNs, userName, currency, balance);
                    database.commitTransaction();
                    return true;
                } catch (Throwable t) {
                    Logger.error(t.toString());
                    database.rollbackTransaction();
                    return false;
                }
            }
        } catch (Throwable t) {
            Logger.error(t.toString());
            return false;
        }
    }

    // The sync methods return null on success, otherwise the request error or the generic error
    BaseError syncStatistics(long padGroupId, Iterable<Long> ids, DateRange range) {
        // ids and range only shape the request; padGroupId is not sent and only tags the stored
        // rows.
        Result<ResponseWrapper<InputStream>> result = fetchResponse(ApiUrls.padStats(ids, range));
        ResponseWrapper<InputStream> value = result.value;
        if (value != null) {
            // A response that arrives but fails to store gives genericError, not the HTTP result.
            if (loadStatistics(database, value, padGroupId)) {
                return null;
            }
        } else {
            BaseError error = result.error;
            if (error != null) {
                return error;
            }
        }
        return genericError;
    }

    /**
     * Reads stored data only; nothing is fetched, so results reflect the last successful sync.
     */
    List<PadListItem> getStatsEntries(long id, DateRange range) {
        return database.getPadItems(id, range.from, range.to);
    }

    /**
     * Closes and deletes the database; a failure is logged and swallowed, so the caller sees no
     * sign of it.
     */
    void cleanUp() {
        try {
            database.closeAndDelete();
        } catch (Throwable t) {
            Logger.error(t.toString());
        }
    }

    /**
     * Reports failure as false after logging instead of throwing.
     */
    boolean resetPadGroup(long id) {
        try {
            database.resetPadGroup(id);
            return true;
        } catch (Throwable t) {
            Logger.error(t.toString());
            return false;
        }
    }

    StatsWithItems getPadListItem(long id) {
        return database.getPadGroupDetail(id);
    }

    List<RawStats> getRawStats(long id, DateRange range) {
        return database.getPadSummaries(id, range.from, range.to);
    }

    /**
     * Clears the data, then writes 0 to both update-time settings. After success both update-time
     * getters return 0, not the -1 they give when the setting is absent or unreadable.
     */
    boolean clearAll() {
        try {
            database.clearAll();
            database.setSetting("padgroups_updated_at", String.valueOf(0));
            database.setSetting("platforms_updated_at", String.valueOf(0));
            return true;
        } catch (Throwable t) {
            Logger.error(t.toString());
            return false;
        }
    }

    /**
     * Returns -1 when the setting is missing, empty or not a number, and the stored milliseconds
     * otherwise.
     */
    long getPadGroupsUpdatedAt() {
        try {
            String value = database.getSetting("padgroups_updated_at");
            if (!TextUtils.isEmpty(value)) {
                return Long.valueOf(value);
            }
        } catch (Throwable ignored) {
        }
        return -1L;
    }

    PadGroup getPadGroup(long id) {
        return database.getPadGroup(id);
    }

    /**
     * Has no emptiness check, but a null or empty setting makes Long.valueOf throw
     * NumberFormatException, which the catch turns into -1, so both update-time getters agree on
     * those inputs.
     */
    long getPlatformsUpdatedAt() {
        try {
            return Long.valueOf(database.getSetting("platforms_updated_at"));
        } catch (Throwable t) {
            return -1L;
        }
    }

    List<Long> getPadIds(long id) {
        return database.getPadIds(id);
    }

    /**
     * Same outcome rules as syncStatistics: null on success, the request's error when no response
     * arrived, genericError when storing failed.
     */
    BaseError syncPads(long groupId) {
        Result<ResponseWrapper<InputStream>> result = fetchResponse(ApiUrls.padById(groupId));
        ResponseWrapper<InputStream> value = result.value;
        if (value != null) {
            if (loadPads(database, value, groupId)) {
                return null;
            }
        } else {
            BaseError error = result.error;
            if (error != null) {
                return error;
            }
        }
        return genericError;
    }

    List<PadGroup> getPadGroups() {
        return database.getAllPadGroups();
    }

    List<StatsEntry> getPlatforms() {
        return database.getAllPlatforms();
    }

    Money getAccount() {
        return database.getFormat();
    }

    /**
     * The cutoff is 210 days of 86,400,000 ms each, which is 18,144,000,000 ms; with the clock at
     * T, deleteSchedules receives T minus that amount. Any failure rolls back and is logged, and
     * nothing is thrown.
     */
    void deleteOutdatedData() {
        try {
            database.beginTransaction();
            // Keep the last 210 days
            database.deleteSchedules(System.currentTimeMillis() - 18144000000L);
            database.commitTransaction();
        } catch (Throwable t) {
            database.rollbackTransaction();
            Logger.error(t.toString());
        }
    }

    /**
     * Outcome rules match syncPads; a successful load also rewrites padgroups_updated_at.
     */
    BaseError syncPadGroups() {
        Result<ResponseWrapper<InputStream>> result = fetchResponse(ApiUrls.allPads());
        ResponseWrapper<InputStream> value = result.value;
        if (value != null) {
            if (loadPadGroups(database, value)) {
                return null;
            }
        } else {
            BaseError error = result.error;
            if (error != null) {
                return error;
            }
        }
        return genericError;
    }

    /**
     * Outcome rules match syncPads; a successful load also rewrites platforms_updated_at.
     */
    BaseError syncPlatforms() {
        Result<ResponseWrapper<InputStream>> result = fetchResponse(ApiUrls.platforms());
        ResponseWrapper<InputStream> value = result.value;
        if (value != null) {
            if (loadPlatforms(database, value)) {
                return null;
            }
        } else {
            BaseError error = result.error;
            if (error != null) {
                return error;
            }
        }
        return genericError;
    }

    /**
     * Unlike the other sync methods it also needs result.error to be null, so a result carrying
     * both a value and an error takes the error branch and returns that error without loading.
     */
    BaseError syncAccount() {
        Result<ResponseWrapper<InputStream>> result = fetchResponse(ApiUrls.user());
        ResponseWrapper<InputStream> value;
        if (result.error == null && (value = result.value) != null) {
            if (loadAccount(database, value)) {
                return null;
            }
        } else {
            BaseError error = result.error;
            if (error != null) {
                return error;
            }
        }
        return genericError;
    }
}

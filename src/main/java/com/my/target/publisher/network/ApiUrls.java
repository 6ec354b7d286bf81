package com.my.target.publisher.network;

import android.text.TextUtils;

import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.util.CommonUtils;

import java.util.Locale;

/**
 * Builds absolute API URLs from a configurable base and fixed paths, each wrapped in an immutable
 * ApiUrls value. The query strings with field lists are built once, when the class is initialised,
 * from the private field-list helpers. The base, by contrast, is read again on every call.
 */
public final class ApiUrls {

    public final String url;

    private ApiUrls(String url) {
        this.url = url;
    }

    public static ApiUrls allPads() {
        return new ApiUrls(base() + padsUrl);
    }

    public static ApiUrls padById(long padId) {
        // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale.
        return new ApiUrls(base() + String.format(Locale.ENGLISH, padUrlTemplate, padId));
    }

    /**
     * ids are joined with commas, so [3, 7] becomes "id=3,7"; both dates go through
     * CommonUtils.dateFormat, so their text follows that shared format.
     */
    public static ApiUrls padStats(Iterable<Long> ids, DateRange range) {
        final String joinedIds = TextUtils.join(",", ids);
        final String dateFrom = CommonUtils.dateFormat.format(range.from);
        final String dateTo = CommonUtils.dateFormat.format(range.to);

        return new ApiUrls(base() + String.format(Locale.ENGLISH, "/api/v2/statistics/partner/pads/day.json?id=%s&date_from=%s&date_to=%s", joinedIds, dateFrom, dateTo));
    }

    public static ApiUrls platforms() {
        return new ApiUrls(base() + "/api/v2/platforms.json");
    }

    public static ApiUrls user() {
        return new ApiUrls(base() + userUrl);
    }

    public static ApiUrls token() {
        return new ApiUrls(base() + "/api/v2/oauth2/token.json");
    }

    // The scheme and host of every URL; a run or test points it at the stand-in server.
    private static String base() {
        // The system property is looked up on each call, so setting it before any URL is built is
        // enough; a later change affects only URLs built after it.
        return System.getProperty("publisher.api.base", "https://target.my.com");
    }

    private static final String padsUrl = "/api/v2/group_pads.json?fields=" + padBasicFields() + "&limit=10000";
    /**
     * Joins the basic fields with the prefixed pad fields into one list:
     * id,status,platform_id,description,pads__id,pads__status,pads__description,pads__format_id.
     */
    private static final String padUrlTemplate = "/api/v2/group_pads/%d.json?limit=1&fields=" + TextUtils.join(",", new Object[]{padBasicFields(), padFields()});
    private static final String userUrl = "/api/v2/user.json?fields=" + userFields();

    private static String padFields() {
        String[] fields = {"id", "status", "description", "format_id"};

        // Rewrites the local array in place, so "id" becomes "pads__id".
        for (int i = 0; i < fields.length; i++) {
            fields[i] = "pads__" + fields[i];
        }

        return TextUtils.join(",", fields);
    }

    private static String padBasicFields() {
        return TextUtils.join(",", new String[]{"id", "status", "platform_id", "description"});
    }

    private static String userFields() {
        return TextUtils.join(",", new String[]{"id", "username", "currency", "account"});
    }
}

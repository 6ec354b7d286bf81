/*
 * Turns raw counters into display strings, including derived percentages and cost per thousand,
 * for one row or for the sum of many rows. Every field is formatted through
 * CommonUtils.numberFormat once, in the constructor, so the object holds only text.
 */
package com.my.target.publisher.model;

import com.my.target.publisher.model.stats.RawStats;
import com.my.target.publisher.util.CommonUtils;

import java.util.List;

public class Stats {

    public final String shows;
    public final String clicks;
    public final String requests;
    public final String responses;
    public final String spent;
    public final String responseRate;
    public final String clickRate;
    public final String cpm;

    protected Stats(Stats stats) {
        shows = stats.shows;
        clicks = stats.clicks;
        requests = stats.requests;
        responses = stats.responses;
        spent = stats.spent;
        responseRate = stats.responseRate;
        clickRate = stats.clickRate;
        cpm = stats.cpm;
    }

    /**
     * Parameter order is requests, responses, shows, clicks, spent, not the order the fields are
     * declared in; callers must follow it.
     */
    protected Stats(long requests, long responses, long shows, long clicks, double spent) {
        this.shows = CommonUtils.numberFormat.format(shows);
        this.clicks = CommonUtils.numberFormat.format(clicks);
        this.requests = CommonUtils.numberFormat.format(requests);
        this.responses = CommonUtils.numberFormat.format(responses);
        this.spent = CommonUtils.numberFormat.format(spent);

        // A zero denominator gives 0 instead of NaN or infinity. Example: 200 requests and 50
        // responses give 50 * 100 / 200 = 25 before formatting.
        this.responseRate = CommonUtils.numberFormat.format(requests == 0 ? 0 : responses * 100d / requests);
        this.clickRate = CommonUtils.numberFormat.format(shows == 0 ? 0 : clicks * 100d / shows);
        // Cost per thousand shows: spent 30 over 1500 shows gives 30 * 1000 / 1500 = 20.
        this.cpm = CommonUtils.numberFormat.format(shows == 0 ? 0 : spent * 1000d / shows);
    }

    public static Stats fromEntry(RawStats raw) {
        return new Stats(raw.requests, raw.responses, raw.shows, raw.clicks, raw.spent);
    }

    /**
     * Sums the counters before any division, so rates are computed over the totals rather than
     * averaged per row; an empty list gives all zeros.
     */
    public static Stats fromEntries(List<RawStats> rawStats) {
        long requests = 0;
        long responses = 0;
        long shows = 0;
        long clicks = 0;
        double spent = 0;

        for (RawStats raw : rawStats) {
            requests += raw.requests;
            responses += raw.responses;
            shows += raw.shows;
            clicks += raw.clicks;
            spent += raw.spent;
        }

        return new Stats(requests, responses, shows, clicks, spent);
    }
}

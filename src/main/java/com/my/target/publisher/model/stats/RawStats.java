/*
 * Holds one row of unformatted counters under an id, the input that Stats and CampaignStats fold
 * into formatted figures.
 */
package com.my.target.publisher.model.stats;

public final class RawStats {
    public RawStats(long id, long requests, long responses, long shows, long clicks, double spent) {
        this.id = id;
        this.requests = requests;
        this.responses = responses;
        this.shows = shows;
        this.clicks = clicks;
        this.spent = spent;
    }

    /**
     * Used as the key for the per-id map in CampaignStats.
     */
    public final long id;
    public final long requests;
    public final long responses;
    public final long shows;
    public final long clicks;
    public final double spent;
}

/*
 * Adds per-id statistics to the overall totals of a list of raw rows; the inherited fields hold
 * the sums over every row.
 */
package com.my.target.publisher.model;

import android.util.LongSparseArray;

import com.my.target.publisher.model.stats.RawStats;

import java.util.List;

public final class CampaignStats extends Stats {
    /**
     * Keyed by RawStats.id; each value is built from that single row.
     */
    public final LongSparseArray<Stats> pads;

    private CampaignStats(Stats stats, LongSparseArray<Stats> pads) {
        super(stats);

        this.pads = pads;
    }

    public static CampaignStats fromEntries(List<RawStats> rawStats) {
        Stats general = Stats.fromEntries(rawStats);
        LongSparseArray<Stats> padStats = new LongSparseArray<>();

        for (RawStats raw : rawStats) {
            // put replaces an earlier value for the same id, so with duplicate ids only the last
            // row is kept here, while the totals still count every row.
            padStats.put(raw.id, Stats.fromEntry(raw));
        }

        return new CampaignStats(general, padStats);
    }
}

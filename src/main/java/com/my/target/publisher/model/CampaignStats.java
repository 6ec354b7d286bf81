package com.my.target.publisher.model;

import a.b.f.h.h;

import com.my.target.publisher.model.stats.RawStats;

import java.util.List;

public final class CampaignStats extends Stats {
    public final h<Stats> pads;

    private CampaignStats(Stats stats, h<Stats> pads) {
        super(stats);

        this.pads = pads;
    }

    /**
     * Totals cover the whole list, and each entry also gets its own Stats, passed to padStats with
     * its id.
     */
    public static CampaignStats fromEntries(List<RawStats> rawStats) {
        Stats general = Stats.fromEntries(rawStats);
        h<Stats> padStats = new h<>();

        for (RawStats raw : rawStats) {
            padStats.a(raw.id, Stats.fromEntry(raw));
        }

        return new CampaignStats(general, padStats);
    }
}

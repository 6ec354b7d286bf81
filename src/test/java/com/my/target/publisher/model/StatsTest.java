package com.my.target.publisher.model;

import static org.junit.Assert.assertEquals;

import com.my.target.publisher.model.stats.RawStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public final class StatsTest {

    @Test
    public void ratesAndZeroDivisors() {
        Stats stats = Stats.fromEntry(new RawStats(1, 200, 150, 4000, 30, 10));
        assertEquals("75", stats.responseRate);
        assertEquals("0.75", stats.clickRate);
        assertEquals("2.5", stats.cpm);

        Stats none = Stats.fromEntry(new RawStats(1, 0, 5, 0, 3, 7));
        assertEquals("0", none.responseRate);
        assertEquals("0", none.clickRate);
        assertEquals("0", none.cpm);
        assertEquals("0", Stats.fromEntries(Collections.emptyList()).cpm);
    }

    @Test
    public void totalsAndPerPadEntries() {
        CampaignStats stats = CampaignStats.fromEntries(Arrays.asList(
                new RawStats(7001, 1000, 900, 800, 8, 1.5),
                new RawStats(7002, 1500, 600, 1200, 4, 2.25)));
        assertEquals("2 500", stats.requests);
        assertEquals("1 500", stats.responses);
        assertEquals("2 000", stats.shows);
        assertEquals("12", stats.clicks);
        assertEquals("3.75", stats.spent);
        assertEquals("60", stats.responseRate);
        assertEquals(2, stats.pads.size());
        assertEquals("800", stats.pads.get(7001).shows);
        assertEquals("40", stats.pads.get(7002).responseRate);
    }
}

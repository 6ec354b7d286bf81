/*
 * Checks that Stats.fromEntry reports "0" for each rate whose divisor is zero, rather than failing
 * or dividing by zero.
 */
package com.my.target.publisher.model;

import static org.junit.Assert.assertEquals;

import com.my.target.publisher.model.stats.RawStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class StatsTest {

    @Test
    public void zeroDivisors() {
        // Zero values in the second and fourth positions make the response rate, the click rate
        // and the cpm divide by zero.
        Stats none = Stats.fromEntry(new RawStats(1, 0, 5, 0, 3, 7));
        assertEquals("0", none.responseRate);
        assertEquals("0", none.clickRate);
        assertEquals("0", none.cpm);
    }
}

package com.my.target.publisher.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class StatusFilterTest {

    @Test
    public void idsAndTitles() {
        assertEquals(1, StatusFilter.toStatusId("active"));
        assertEquals(0, StatusFilter.toStatusId("deleted"));
        assertEquals(-1, StatusFilter.toStatusId("blocked"));
        assertEquals("Paused", StatusFilter.getStatusTitle(0));
        assertEquals("Active", StatusFilter.getStatusTitle(1));
        assertEquals("All", StatusFilter.getStatusTitle(2));
        assertNull(StatusFilter.getStatusTitle(3));
    }
}

/*
 * Checks that StatusFilter maps a status name it does not know, "blocked", to -1, and an id it
 * does not know, 3, to a null title.
 */
package com.my.target.publisher.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class StatusFilterTest {

    @Test
    public void unknownStatus() {
        assertEquals(-1, StatusFilter.toStatusId("blocked"));
        assertNull(StatusFilter.getStatusTitle(3));
    }
}

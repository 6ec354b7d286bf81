package com.my.target.publisher.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class DateRangeTest {

    @Test
    public void sameValuesAreSameRange() {
        DateRange range = new DateRange(10, 20);
        assertTrue(range.isSameAs(new DateRange(10, 20)));
        assertFalse(range.isSameAs(new DateRange(11, 20)));
        assertFalse(range.isSameAs(new DateRange(10, 21)));
    }
}

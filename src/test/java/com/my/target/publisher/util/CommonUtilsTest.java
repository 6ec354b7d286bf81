/*
 * Pins highestPriority's result for a few argument lists, 0 for none, and md5's hex text for one
 * input.
 */
package com.my.target.publisher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public final class CommonUtilsTest {

    @Test
    public void highestPriority() {
        assertEquals(3, CommonUtils.highestPriority(1, 3, 2));
        assertEquals(2, CommonUtils.highestPriority(0, 2, 1));
        // The larger argument does not always win: 5 with 1 gives 1, and 0 with 4 gives 0.
        assertEquals(1, CommonUtils.highestPriority(5, 1));
        assertEquals(0, CommonUtils.highestPriority(0, 4));
        assertEquals(0, CommonUtils.highestPriority());
    }

    @Test
    public void md5() {
        // The digest's first byte is 0x07: each byte keeps its two hex digits.
        assertEquals("07a24e319d177e3c939ff272f59c6a7e", CommonUtils.md5("publisher7"));
    }
}

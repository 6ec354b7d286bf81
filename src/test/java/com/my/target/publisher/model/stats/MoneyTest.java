/*
 * Checks that Money maps a currency code to a display symbol; a code with no mapping gets an empty
 * symbol.
 */
package com.my.target.publisher.model.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public final class MoneyTest {

    @Test
    public void symbolOfCurrency() {
        // Only the currency argument differs between the two cases.
        assertEquals("$", new Money(1, 0, "balance", "USD", 1).symbol);
        assertEquals("", new Money(1, 0, "balance", "EUR", 1).symbol);
    }
}

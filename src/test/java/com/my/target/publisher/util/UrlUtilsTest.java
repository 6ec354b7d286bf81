/*
 * parseQuery skips a pair whose value has a broken percent escape, "50%" or "%zz", yet still
 * decodes the rest, reading '+' as a space.
 */
package com.my.target.publisher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public final class UrlUtilsTest {

    @Test
    public void aBadEscapeSkipsOnlyItsPart() {
        assertEquals(Collections.singletonMap("code", "a b"), UrlUtils.parseQuery("state=50%&code=a+b&x=%zz"));
    }
}

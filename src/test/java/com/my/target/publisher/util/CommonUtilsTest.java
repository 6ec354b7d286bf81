package com.my.target.publisher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public final class CommonUtilsTest {

    @Test
    public void highestPriority() {
        assertEquals(3, CommonUtils.highestPriority(1, 3, 2));
        assertEquals(2, CommonUtils.highestPriority(0, 2, 1));
        assertEquals(1, CommonUtils.highestPriority(5, 1));
        assertEquals(0, CommonUtils.highestPriority(0, 4));
        assertEquals(0, CommonUtils.highestPriority());
    }

    @Test
    public void md5() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", CommonUtils.md5("hello"));
        assertEquals("6b41a85447824eb15d706915e4d6d9db", CommonUtils.md5("publisher123"));
    }
}

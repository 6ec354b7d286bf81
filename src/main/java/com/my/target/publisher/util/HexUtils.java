/*
 * Formats a byte array as uppercase hex, two digits per byte, keeping leading zeros.
 */
package com.my.target.publisher.util;

import java.math.BigInteger;

public abstract class HexUtils {

	public static String toHex(final byte[] bytes) {
		final BigInteger integer = new BigInteger(1, bytes);
		return String.format("%0" + (bytes.length << 1) + "X", integer);
	}
}

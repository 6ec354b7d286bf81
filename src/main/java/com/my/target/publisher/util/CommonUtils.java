/*
 * Shared helpers: a number format with space grouping and at most two decimals, a dd.MM.yyyy date
 * format, dp-to-pixel conversion, a priority picker and an MD5 hex digest.
 */
package com.my.target.publisher.util;

import android.util.DisplayMetrics;

import com.my.target.publisher.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CommonUtils {

	public static final DecimalFormat numberFormat;
	public static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

	static {
		// The default locale decides the decimal separator, but grouping is forced to a space; for
		// example, 1234567.891 prints as "1 234 567.89" in an English locale.
		final DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.getDefault());
		final DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		format.setDecimalFormatSymbols(symbols);
		format.setMaximumFractionDigits(2);
		numberFormat = format;
	}

	public static int dpToPx(final float dp) {
		final DisplayMetrics metrics = App.instance.getResources().getDisplayMetrics();
		// Adding 0.5 before truncation rounds non-negative values to the nearest pixel; for
		// example, 3dp at density 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dp * metrics.density + 0.5f);
	}

	// Returns the highest of 3, 2, 1 found among the arguments, or 0 if none of them is present.
	public static int highestPriority(final int... priorities) {
		// Values outside 1..3 are ignored, and an empty argument list yields 0; scanning once per
		// level makes argument order irrelevant.
		for (final int priority : priorities) {
			if (priority == 3) {
				return 3;
			}
		}
		for (final int priority : priorities) {
			if (priority == 2) {
				return 2;
			}
		}
		for (final int priority : priorities) {
			if (priority == 1) {
				return 1;
			}
		}
		return 0;
	}

	public static String md5(final String s) {
		try {
			// Create MD5 Hash
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// it.
			digest.update(s.getBytes());
			final byte[] messageDigest = digest.digest();

			// Create Hex String
			final StringBuilder hexString = new StringBuilder();
			for (final byte b : messageDigest) {
				// OR-ing with 0x100 forces three hex digits and substring drops the leading 1,
				// keeping a leading zero: 0x0A becomes "10a", then "0a". The result is 32
				// lowercase characters.
				hexString.append(Integer.toHexString(0x100 | (0xFF & b)).substring(1));
			}
			return hexString.toString();

		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable.
		return "";
	}
}

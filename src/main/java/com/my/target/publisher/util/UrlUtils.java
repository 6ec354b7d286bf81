/*
 * Helpers for URL-encoding a string as UTF-8 and for splitting a query string into decoded
 * key/value pairs.
 */
package com.my.target.publisher.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.my.target.publisher.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public abstract class UrlUtils {

	public static String urlEncode(final String s) {
		try {
			// Uses form encoding, so spaces become "+". UTF-8 is required on every Java platform,
			// so the empty fallback is not reached in practice.
			return URLEncoder.encode(s, "UTF-8");
		} catch(final UnsupportedEncodingException e) {
			return "";
		}
	}

	public static Map<String, String> parseQuery(final String query) {
		final Map<String, String> params = new ArrayMap<>();
		if (!TextUtils.isEmpty(query)) {
			final String[] parts = query.split("&");
			for (final String part : parts) {
				try {
					// "a=" and "a" both map to null, because split drops trailing empties; "a=b=c"
					// yields three parts, matches neither case, and is skipped.
					final String[] param = part.split("=");
					final String key = URLDecoder.decode(param[0], "UTF-8");
					switch (param.length) {
						// A repeated key keeps the last value.
						case 2: params.put(key, URLDecoder.decode(param[1], "UTF-8"));
								break;
						case 1: params.put(key, null);
								break;
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					Logger.error("UrlUtils: Exception occurred while parsing. Message: " + e.toString());
				}
			}
		}
		return params;
	}

}

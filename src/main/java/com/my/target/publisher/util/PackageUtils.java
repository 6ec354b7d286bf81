/*
 * Checks whether an intent's target package carries a signing certificate whose SHA-1 digest, in
 * hex, is in a given collection, and whether the intent resolves to an activity.
 */
package com.my.target.publisher.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.my.target.publisher.App;
import com.my.target.publisher.Logger;

import java.security.MessageDigest;
import java.util.Collection;

public abstract class PackageUtils {

	@SuppressLint("PackageManagerGetSignatures")
	public static boolean isTrustedPackage(final Intent intent, final Collection<String> sigs) {
		final PackageManager pm = App.instance.getPackageManager();
		if (pm != null) {
			try {
				// The intent must name a package; a missing package or any other failure is
				// caught, logged, and yields false.
				final PackageInfo info = pm.getPackageInfo(intent.getPackage(), PackageManager.GET_SIGNATURES);
				for (final Signature signature : info.signatures) {
					final MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					// Digests come from HexUtils as uppercase hex, so the collection must use that
					// form; the first matching signature settles the result through
					// resolveActivity.
					if (sigs.contains(HexUtils.toHex(md.digest()))) {
						return pm.resolveActivity(intent, 0) != null;
					}
				}
			} catch (Throwable e) {
				Logger.error("[PackageManagerUtils] exception occurred while access to PackageManager. Exception: " + e.toString());
			}
		}
		return false;
	}

}

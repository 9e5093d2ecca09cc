/*
 * Delegates to android.util.Base64 and encodes the whole array into a single String.
 */
package com.meldefen.googleplaybillingplugin.util;

/**
 * Base64 for the receipts the plug-in hands the engine: one line, no wrapping, so that the
 * fields it joins with spaces stay apart.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}

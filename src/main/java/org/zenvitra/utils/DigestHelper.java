package org.zenvitra.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestHelper {
	private DigestHelper() {
	}

	/**
	 * @param str_ text to digest (UTF-8 bytes)
	 * @param algo_ MD5, SHA, SHA1 or SHA2 (SHA-256)
	 * @return the digest as lowercase hex, null if the algorithm is unknown
	 */
	public static String encrypt(String str_, String algo_) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA2".equalsIgnoreCase(algo_) ? "SHA-256" : algo_);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest(str_.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

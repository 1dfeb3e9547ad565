package org.zenvitra.utils;

public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String str_) {
		return str_ == null || str_.length() == 0;
	}
}

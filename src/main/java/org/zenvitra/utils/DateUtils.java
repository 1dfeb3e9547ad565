/*
 * Formats a Date with a SimpleDateFormat pattern, building a new formatter on each call so no
 * formatter instance is shared.
 */
package org.zenvitra.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
	private DateUtils() {
	}

	public static String formatDate(String pattern_, Date date_) {
		return new SimpleDateFormat(pattern_).format(date_);
	}
}

/*
 * Loads and saves java.util.Properties files, catching any IOException and logging it as a
 * warning. Failures come back as null or false instead of an exception, so callers must check the
 * result. Try-with-resources closes the stream on both paths.
 */
package org.zenvitra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PropertiesHelper {
	private static final Logger _logger = LoggerFactory.getLogger(PropertiesHelper.class);

	private PropertiesHelper() {
	}

	/**
	 * @return the properties of file_, null if it cannot be read
	 */
	public static Properties loadProperties(File file_) {
		Properties props = new Properties();
		// A missing file also ends here with null, because FileNotFoundException is an
		// IOException.
		try (InputStream in = new FileInputStream(file_)) {
			props.load(in);
		} catch (IOException e) {
			_logger.warn("Failed to read [" + file_ + "]", e);
			return null;
		}
		return props;
	}

	/**
	 * @return false if file_ cannot be written
	 */
	public static boolean saveProperties(Properties props_, File file_) {
		try (OutputStream out = new FileOutputStream(file_)) {
			// With a null comment, store still writes its timestamp comment line before the
			// entries.
			props_.store(out, null);
		} catch (IOException e) {
			_logger.warn("Failed to write [" + file_ + "]", e);
			return false;
		}
		return true;
	}
}

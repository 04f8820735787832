/*
 * Static helpers: a blocking pause that turns interruption into an unchecked TERPSException, and a
 * day-first date formatter fixed to UTC.
 */
package com.elvevan.terpsensor;

import com.elvevan.terpsensor.exception.TERPSException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Caters all the utility functions
 */

public final class TerpsUtil {

	private TerpsUtil() {

	}

	public static void waitFor(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			throw new TERPSException(new Error(e.getMessage()));
		}
	}

	public static SimpleDateFormat getSimpleDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
		// UTC keeps formatted dates the same whatever the phone's own time zone is.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

}

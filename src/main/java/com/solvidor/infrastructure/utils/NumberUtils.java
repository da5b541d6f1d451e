/*
 * Parses strings to int or long, logging the exception and returning the caller's default when
 * parsing fails.
 */
package com.solvidor.infrastructure.utils;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

public class NumberUtils {

	public static int tryParseInt(String input, int defaultValue) {
		try {
			// A null, empty or out-of-range input makes parseInt throw NumberFormatException, so
			// it also returns defaultValue.
			return Integer.parseInt(input);
		} catch (NumberFormatException e) {
			Logger.get().logException(ILogger.eTag.GENERAL, "NumberUtils:tryParseInt() failed to parse the following String: " + input, e);
			return defaultValue;
		}
	}
	
	public static long tryParseLong(String input, long defaultValue) {
		try {
			return Long.parseLong(input);
		} catch (NumberFormatException e) {
			Logger.get().logException(ILogger.eTag.GENERAL, "NumberUtils:tryParseLong() failed to parse the following String: " + input, e);
			return defaultValue;
		}
	}
}

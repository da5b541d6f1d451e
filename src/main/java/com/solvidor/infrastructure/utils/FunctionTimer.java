/*
 * Measures wall-clock time for a named section of code: construction stamps the start and logs
 * under the TIMER tag, and each print call logs time since construction, formatted by
 * DateTimeUtils.getElapsedTime, without resetting the start.
 */
package com.solvidor.infrastructure.utils;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.util.Date;

public class FunctionTimer {
	private final String tag;
	private final String className;
	private final Date startTime;

	public FunctionTimer(final Object parent, final String tag) {
		// Uses the runtime class of parent, so a subclass instance logs its own simple name.
		this(parent.getClass(), tag);
	}

	public FunctionTimer(final Class<?> parent, final String tag) {
		this.tag = tag;
		this.className = parent.getSimpleName();
		this.startTime = new Date();

		Logger.get().info(ILogger.eTag.TIMER, "%1$s:%2$s - Starting Timer", this.className, tag);
	}

	public void print() {
		Date timeNow = new Date();		
		Logger.get().info(ILogger.eTag.TIMER, "%1$s:%2$s - Elapsed Time %3$s", this.className, this.tag, DateTimeUtils.getElapsedTime(startTime, timeNow));
	}
	
	public void print(final String message) {
		Date timeNow = new Date();		
		Logger.get().info(ILogger.eTag.TIMER, "%1$s:%2$s - %3$s - Elapsed Time %4$s", this.className, this.tag, message, DateTimeUtils.getElapsedTime(startTime, timeNow));
	}
}

/*
 * Holds one process-wide ILogger, a SimpleLogger created at class load and returned by get().
 */
package com.solvidor.infrastructure.logger;

import com.solvidor.infrastructure.logger.implementation.SimpleLogger;

public class Logger {
    private static ILogger instance = new SimpleLogger();

    public static ILogger get(){
        return Logger.instance;
    }
}

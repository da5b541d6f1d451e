/*
 * Declares the logging contract that Logger.get() returns: setup overloads, access to log files,
 * and four levels (error, warn, info, debug). Each level has a plain form and a
 * format-with-arguments form, each with or without an eTag.
 */
package com.solvidor.infrastructure.logger;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.squareup.okhttp.Request;

import java.io.File;

public interface ILogger {

/**
 * Categories passed alongside a message to mark which area of the app it comes from, such as
 * NETWORK or BILLING.
 */
enum eTag{
    NETWORK,
    CURSOR,
    GENERAL,
    VoXIP,
    BILLING,
    ACTIVITIES,
    ACCOUNT,
    CONTACTS,
    MESSAGES,
    GROUP_MESSAGES,
    MEMORY,
    LOCATION,
    TIMER,
    WEB,
    AUTOMATION,
    CALLS,
    PERMISSIONS
}

	void init(String appName);
    void init(String pathToLogFile, String logFileName, String appName);
    void init(Context context, String appName);

	void writeLogcatToFile();

    boolean isLoggerEnabled();
    String getFileName();
    String getFilePath();

	File getZippedLogFiles();

    void error(String errorMsg);
    void error(String format, Object... args);
    void error(eTag tag, String errorMsg);
    void error(eTag tag, String format, Object... args);

    void warn(String msg);
    void warn(String format, Object... args);
    void warn(eTag tag, String msg);
    void warn(eTag tag, String format, Object... args);

    void info(String infoMsg);
    void info(String format, Object... args);
    void info(eTag tag, String infoMsg);
    void info(eTag tag, String format, Object... args);


    void debug(String debugMsg);
    void debug(String format, Object... args);
    void debug(eTag tag, String debugMsg);
    void debug(eTag tag, String format, Object... args);


    void debugSplitStringToLines(eTag tag,String title, String lines, String delimiter);
    void debugCursor(String title, Cursor cursor);
    void debugBundle(eTag tag, String title, Bundle bundle);
    void debugCursorHideSpecificColumns(String title, Cursor cursor, String[] columns);
    /**
     * Takes a message plus the Throwable. StringerImp calls this before rethrowing I/O and JSON
     * failures.
     */
    void logException(String message, Throwable throwable);
    void logException(eTag tag, String message, Throwable throwable);

    /**
     * Helpers for tracing okhttp Request objects and JSON response bodies with their URL and
     * status.
     */
    void debugRequestWithJsonBody(String title, Request request, String body);
    void debugRequestWithoutBody(String title, Request request);
    void debugJsonResponse(String url, int status, String body);
    void debugJson(eTag tag, String title, String body);
}

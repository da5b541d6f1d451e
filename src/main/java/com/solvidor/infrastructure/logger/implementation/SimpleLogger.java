/*
 * Implements the ILogger contract by working out a log folder and file name at init time and
 * routing every logging overload to the tag-and-message methods, whose bodies are empty in this
 * class. The format-string variants build the text with String.format and pass it to the matching
 * two-argument method; a bad format is reported through error instead. All three init overloads
 * end in the three-argument form. That form is the only place appName, filePath and fileName are
 * set, so the getters and writeLogcatToFile rely on init having run first.
 */
package com.solvidor.infrastructure.logger.implementation;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import com.squareup.okhttp.Request;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;

import java.io.File;
import java.util.MissingFormatArgumentException;

/**
 * Basic {@link ILogger} implementation.
 * Not all features are supported.
 */
public class SimpleLogger implements ILogger
{
    private static final Object lock = new Object();
    /**
     * Set only by init(Context, String) and never cleared. While it is null,
     * getExternalStorageDirectoryPath uses the public Downloads directory.
     */
    private Context context;

    /**
     * These fields are null until an init overload finishes. When filePath comes from the default
     * path, it ends with '/'.
     */
    private String appName;
    private String filePath;
    private String fileName;

    @Override
    public boolean isLoggerEnabled()
    {
        // Returns false whether or not init has run.
        return false;
    }

    @Override
    public void init(Context context, String appName)
    {
        // This must be stored before the path is built, because getExternalStorageDirectoryPath
        // reads it to choose the app-specific external files directory. For example, appName
        // "Demo" gives "<external files dir>/Demo/Logs/" and "DemoLog.txt".
        this.context = context;
        init(appName, getExternalStorageDirectoryPath() + "/" + appName + "/Logs/", appName + "Log.txt");
    }

    @Override
    public void init(String appName)
    {
        // Without a context, the path resolves under the public Downloads directory, unless an
        // earlier init(Context, String) left one stored.
        init(appName, getExternalStorageDirectoryPath() + "/" + appName + "/Logs/", appName + "Log.txt");
    }

    @Override
    public void init(String appName, String logPath, String fileName)
    {
        // Both checks run before any field is assigned, so a rejected call throws
        // IllegalArgumentException and keeps the earlier settings.
        if (StringUtils.isNullOrEmpty(appName))
        {
            throw new IllegalArgumentException("SimpleLogger:init() - app name can't be null or empty");
        }

        if (StringUtils.isNullOrEmpty(fileName))
        {
            throw new IllegalArgumentException("SimpleLogger:init() - file name can't be null or empty");
        }

        String path = logPath;
        // An empty logPath falls back to the same default folder that the shorter overloads build.
        if (StringUtils.isNullOrEmpty(path))
        {
            path = getExternalStorageDirectoryPath() + "/" + appName + "/Logs/";
        }

        this.appName = appName;
        this.filePath = path;
        this.fileName = fileName;

        debug("SimpleLogger:init()");
    }

    @Override
    public void debug(String message)
    {
        debug(eTag.GENERAL, message);
    }

    @Override
    public void debug(String message, Object... args)
    {
        debug(eTag.GENERAL, message, args);
    }

    @Override
    public void debug(eTag tag, String message, Object... args)
    {
        // Only MissingFormatArgumentException is caught. For example, debug("%s=%d", "x") has no
        // argument for %d, so the raw text goes to error instead. Other IllegalFormatException
        // types, such as a mismatched conversion, reach the caller.
        try
        {
            this.debug(tag, String.format(message, args));
        }
        catch (MissingFormatArgumentException e)
        {
            this.error(eTag.GENERAL, "SimpleLogger: debug() - can't format string: " + message);
        }
    }

    @Override
    public void debug(eTag tag, String message)
    {

    }

    @Override
    public void debugBundle(eTag tag, String bundleName, Bundle bundle)
    {

    }

    @Override
    public void debugCursor(String type, Cursor cursor)
    {
        // The empty array means no column is hidden. Both cursor entry points share
        // debugCursorWithColumns.
        debugCursorWithColumns(type, cursor, new String[0]);
    }

    @Override
    public void debugCursorHideSpecificColumns(String type, Cursor cursor, String[] hiddenColumnsNames)
    {

        debugCursorWithColumns(type, cursor, hiddenColumnsNames);
    }

    private void debugCursorWithColumns(String type, Cursor cursor, String[] hiddenColumnsNames)
    {

    }

    @Override
    public void debugJson(eTag tag, String message, String results)
    {

    }

    @Override
    public void debugJsonResponse(String message, int statusCode, String jsonBody)
    {

    }

    @Override
    public void debugRequestWithJsonBody(String message, com.squareup.okhttp.Request request, String body)
    {
        // This goes to the global Logger.get() rather than to this instance, so where the warning
        // ends up depends on which logger is registered there.
        Logger.get().warn(eTag.NETWORK, "debugRequestWithoutBody() HttpEntityEnclosingRequestBase not supported");
    }

    @Override
    public void debugRequestWithoutBody(String message, com.squareup.okhttp.Request request)
    {

    }

    @Override
    public void debugSplitStringToLines(eTag tag, String title, String string, String separator)
    {

    }

    @Override
    public void error(String message)
    {
        error(eTag.GENERAL, message);
    }

    @Override
    public void error(String message, Object... args)
    {
        error(eTag.GENERAL, message, args);
    }

    @Override
    public void error(eTag tag, String message, Object... args)
    {
        // A failed format is reported through the two-argument error overload, which Java picks
        // over the varargs one, so the formatting is not retried and the call does not recurse.
        try
        {
            this.error(tag, String.format(message, args));
        }
        catch (MissingFormatArgumentException e)
        {
            this.error(eTag.GENERAL, "SimpleLogger: error() - can't format string: " + message);
        }
    }

    @Override
    public void error(eTag tag, String message)
    {

    }

    @Override
    public void info(String message)
    {
        info(eTag.GENERAL, message);
    }

    @Override
    public void info(String message, Object... args)
    {
        info(eTag.GENERAL, message, args);
    }

    @Override
    public void info(eTag tag, String message, Object... args)
    {
        try
        {
            this.info(tag, String.format(message, args));
        }
        catch (MissingFormatArgumentException e)
        {
            this.error(eTag.GENERAL, "SimpleLogger: info() - can't format string: " + message);
        }
    }

    @Override
    public void info(eTag tag, String message)
    {

    }

    @Override
    public void warn(String message)
    {
        warn(eTag.GENERAL, message);
    }

    @Override
    public void warn(String message, Object... args)
    {
        warn(eTag.GENERAL, message, args);
    }

    @Override
    public void warn(eTag tag, String message, Object... args)
    {
        try
        {
            this.warn(tag, String.format(message, args));
        }
        catch (MissingFormatArgumentException e)
        {
            this.error(eTag.GENERAL, "SimpleLogger: info() - can't format string: " + message);
        }
    }

    @Override
    public void warn(eTag tag, String message)
    {

    }

    @Override
    public void logException(String tag, Throwable t)
    {

    }

    @Override
    public void logException(eTag tag, String msg, Throwable t)
    {

    }

    /**
     * A static pass-through to Environment that works without init.
     */
    public static String getExternalStorageState()
    {
        return android.os.Environment.getExternalStorageState();
    }

    /**
     * getExternalFilesDir(null) can return null when shared storage is unavailable, which is the
     * case the Downloads fallback covers.
     */
    public String getExternalStorageDirectoryPath()
    {
        if(context != null)
        {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null)
            {
                return externalFilesDir.getAbsolutePath();
            }
        }

        //Fall back to the public Downloads directory when no app-specific directory is available
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    @Override
    public void writeLogcatToFile()
    {
        // filePath and fileName are joined with no separator, so a custom logPath needs a trailing
        // '/'. Before init, both print as "null".
        debug("SimpleLogger:writeLogcatToFile() - " + filePath + fileName);
    }

    @Override
    public String getFileName()
    {
        return this.fileName;
    }

    /**
     * The File(parent, child) constructor supplies the separator, and the name is appName followed
     * by "Logs.zip".
     */
    @Override
    public File getZippedLogFiles()
    {
        // No archive is ever written here, so the file named is missing, as callers check.
        File zipfile = new File(filePath, appName + "Logs.zip");

        return zipfile;
    }

    @Override
    public String getFilePath()
    {
        return filePath;
    }
}

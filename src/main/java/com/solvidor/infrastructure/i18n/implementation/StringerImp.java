/*
 * Provides localized strings from a JSON table keyed by string id, where each entry maps locale
 * keys such as "fr_ca", "fr" or "en" to text. init stores the context and locale defaults, then
 * starts a background thread. That thread loads the bundled raw resource and a cached copy in the
 * app files directory, keeps whichever has the greater version, and opens an InitSync latch.
 * getString and getStringsFromBackend block on that latch, so init must run first; until then
 * initSync is null. getStringsFromBackend can replace the table with a server copy and rewrite the
 * cache file, and later init calls weigh that file against the resource again.
 */
package com.solvidor.infrastructure.i18n.implementation;

import android.content.Context;
import android.content.res.Resources;

import com.solvidor.infrastructure.i18n.IVStringTable;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.ResponseBase;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import preferences.PreferencesProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StringerImp implements IVStringTable {
    private String deviceLanguage;
    private String defaultLanguage;
    private String country;
    /**
     * Table in use: keys are string ids and values are objects keyed by locale. It stays null
     * until the initializer thread fills it, when loading fails, or after clear.
     */
    private JSONObject stringTable;
    /**
     * Version of the table in use. init compares it between resource and file, and
     * getStringsFromBackend sends it as the ver parameter.
     */
    private String stringTableVersion;
    private Context context = null;
    /**
     * The request settings below are copied onto each StringsGetRequest. Null or empty values are
     * left out of the URL; servletName is appended to the path as it is.
     */
    private String servletName = null;
    private String appName = null;
    private String appVersion = null;
    private String appLocale = null;
    /**
     * A fresh latch is created by each init, and clear sets it back to null.
     */
    private InitSync initSync = null;
    public static final String CLIENT_PROPERTY_ENABLE_STRING_TABLE_REQUEST = "ENABLE_STRING_TABLE_REQUEST";
    /**
     * Same pattern getString uses to build language_country keys; for example "fr" and "ca" give
     * "fr_ca".
     */
    public static final String KEY_FORMAT = "%s_%s";


    /**
     * One-shot latch: once setToInitialized runs, every current and later waitForInitialized call
     * returns immediately. Both methods lock the InitSync object itself.
     */
    private class InitSync {
        private boolean initialized = false;
        public synchronized void setToInitialized() {
            initialized = true;
            this.notifyAll();
        }

        /**
         * Loops because wait can return without a notify. An interrupt is swallowed and the wait
         * resumes, so a waiting thread cannot be interrupted out of it.
         */
        public synchronized void waitForInitialized() {
            while (!initialized) {
                try {
                    Logger.get().debug("InitSync.waitForInitialized");
                    this.wait();
                } catch (InterruptedException e) {}
            }
        }
    }

    /**
     * Blocks until the initializer thread finishes, then tries five keys in order:
     * deviceLanguage_country, deviceLanguage, defaultLanguage_country, defaultLanguage, country.
     * With device "fr", country "ca" and default "en" it tries fr_ca, fr, en_ca, en, ca and
     * returns the first one present. A missing id or no matching key logs an error and returns the
     * id itself. A null table after initialization throws IllegalStateException.
     */
    @Override
    public String getString(String stringId) {
        initSync.waitForInitialized();

        if (stringTable != null) {
            String language = null;
            try {
                JSONObject oneString = stringTable.getJSONObject(stringId);
                // After init's setCountry("") the country is empty, so this key becomes, for
                // example, "fr_". It matches only if the table holds such a key.
                language = String.format("%s_%s", deviceLanguage, country);
                if (oneString.has(language)) {
                    return oneString.getString(language);
                }

                language = deviceLanguage;
                if (oneString.has(language)) {
                    return oneString.getString(language);
                }

                language = String.format("%s_%s", defaultLanguage, country);
                if (oneString.has(language)) {
                    return oneString.getString(language);
                }

                language = defaultLanguage;
                if (oneString.has(language)) {
                    return oneString.getString(language);
                }

                // Last lookup, keyed by the country code alone, for example "uk" after setCountry
                // maps "gb".
                language = country;
                if (oneString.has(language)) {
                    return oneString.getString(language);
                }
            } catch (JSONException e) {
                Logger.get().error("Stringer.getString.Exception[%s]: Failed loading string[%s,%s] language=%s country=%s defaultLanguage=%s", e.getMessage(), stringId, language, deviceLanguage, country, defaultLanguage);
                return stringId;
            }

            Logger.get().error("Stringer.getString: Failed loading string[%s] language=%s country=%s defaultLanguage=%s", stringId, deviceLanguage, country, defaultLanguage);
            return stringId;
        } else
            throw new IllegalStateException("Stringer not initialized");
    }

    @Override
    public String getString(String stringId, Object... params) {
        // The resolved string is used as the format pattern; when lookup falls back to the id, the
        // id becomes the pattern.
        return String.format(getString(stringId), params);
    }

    /**
     * Reads the raw resource fully into memory in 10000-byte chunks, decodes it as UTF-8, removes
     * byte-order marks and parses it. Errors are logged and rethrown to the caller.
     */
    private JSONObject loadStringsFromResource(int resourceId) throws IOException, JSONException {
        Logger.get().debug("Stringer.getStringsFromResource: " + resourceId);
        JSONObject stringTableMap = null;
        try {
            Resources res = context.getResources();
            BufferedInputStream bis = new BufferedInputStream(res.openRawResource(resourceId));
            // available() only presizes the buffer. The loop reads until read returns -1, so a low
            // estimate still yields the whole resource.
            ByteArrayOutputStream bao = new ByteArrayOutputStream(bis.available());
            byte[] buffer = new byte[10000];
            while (true) {
                int bytesRead = bis.read(buffer);
                if (bytesRead < 0)
                    break;

                bao.write(buffer, 0, bytesRead);
            }
            bis.close();
            String responseString = new String(bao.toByteArray(), "UTF-8");
            // A UTF-8 byte-order mark decodes to U+FEFF. Removing it lets the text start with '{'
            // as JSONObject expects; replace drops every occurrence, not only a leading one.
            responseString = responseString.replace("\uFEFF", "");
            stringTableMap = new JSONObject(responseString);
        } catch (IOException e) {
            Logger.get().logException("Stringer.getStringsFromResource", e);
            throw e;
        } catch (JSONException e) {
            Logger.get().logException("Stringer.getStringsFromResource", e);
            throw e;
        }

        return stringTableMap;
    }

    /**
     * Returns null when no cached file exists; otherwise it reads the whole file with one
     * readFully and parses it like the resource. It is synchronized on this object together with
     * writeStringsToFile, so a read never overlaps a write of the cache.
     */
    private synchronized JSONObject loadStringsFromFile() throws IOException, JSONException {
        File file = new File(context.getFilesDir(), "stringTable");
        JSONObject stringTableMap = null;
        if (file.exists()) {
            Logger.get().debug("Stringer.loadStringsFromFileToMemory: File Found, Loading...");
            DataInputStream inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            byte[] bytes = new byte[(int) file.length()];// define a byte array in same length of the file
            try {
                inputStream.readFully(bytes);// read bytes using DataInputStream
                inputStream.close();
                String responseString = new String(bytes, "UTF-8");
                responseString = responseString.replace("\uFEFF", "");
                stringTableMap = new JSONObject(responseString);
            } catch (IOException e) {
                Logger.get().logException("Stringer.loadStringsFromFileToMemory", e);
                throw e;
            } catch (JSONException e) {
                Logger.get().logException("Stringer.loadStringsFromFileToMemory", e);
                throw e;
            }
        }

        return stringTableMap;
    }

    /**
     * Overwrites the cached table. On an IOException the partial file is deleted, so the next
     * loadStringsFromFile finds no file rather than a truncated one.
     */
    private synchronized void writeStringsToFile(String responseString) {
        File file = new File(context.getFilesDir(), "stringTable");
        try {
            responseString = responseString.replace("\uFEFF", "");
            Logger.get().debug("Stringer  writing string table file");
            byte[] byteArray = responseString.getBytes("UTF-8");
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(byteArray);
            out.close();
        } catch (IOException e) {
            Logger.get().logException("Stringer.writeStringsToFile", e);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Lowercases the code and maps "gb" to "uk", so "GB" becomes "uk". An empty string is
     * accepted.
     */
    @Override
    public void setCountry(String country) {
        Logger.get().debug("Stringer.setCountry:" + country);
        if (country != null) {
            this.country = country.toLowerCase();
            if (this.country.equals("gb")) {
                this.country = "uk";
            }
        } else
            throw new IllegalArgumentException("Country can't be null");
    }

    @Override
    public void setDeviceLanguage(String deviceLanguage) {
        Logger.get().debug("Stringer.setDeviceLanguage:" + deviceLanguage);
        if (deviceLanguage != null)
            this.deviceLanguage = deviceLanguage.toLowerCase();
        else
            throw new IllegalArgumentException("Device language can't be null");
    }

    @Override
    public void setDefaultLanguage(String defaultLanguage) {
        Logger.get().debug("Stringer.setDefaultLanguage:" + defaultLanguage);
        // Unlike the other setters, this one also rejects an empty value.
        if (!StringUtils.isNullOrEmpty(defaultLanguage))
            this.defaultLanguage = defaultLanguage.toLowerCase();
        else
            throw new IllegalArgumentException("Default language can't be null or empty");
    }

    /**
     * Returns at once and does the loading on a thread named "Stringer initializer". The locale
     * defaults are set before the thread starts, so they are in place once the latch opens.
     * Calling init again replaces the latch, and only the new thread opens it.
     */
    @Override
    public void init(Context context, final int resourceId) {
        Logger.get().debug("Stringer.init on calling thread");
        initSync = new InitSync();
        this.context = context;

        setDeviceLanguage(Utils.getDeviceShortLanguage());
        setDefaultLanguage("en");
        setCountry("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.get().debug("Stringer.init. On background thread");
                try {
                    JSONObject stringsFromFile = null;
                    // The cache is checked by fetching both required keys. Any read, parse or
                    // missing-key error discards the cache, so the resource is used instead.
                    try {
                        stringsFromFile = loadStringsFromFile();
                        if (stringsFromFile != null) {
                            stringsFromFile.getString("version");
                            stringsFromFile.getJSONObject("stringTable");
                        }
                    } catch (IOException | JSONException e) {
                        Logger.get().logException("Stringer.init.Exception", e);
                        stringsFromFile = null;
                    }
                    JSONObject stringsFromResource = loadStringsFromResource(resourceId);
                    // Versions compare as strings, lexicographically. A resource "2.1" beats a
                    // cached "2.0" and overwrites the cache. An equal or smaller resource version
                    // keeps the cached table, which may be a server copy.
                    if (stringsFromFile ==null || stringsFromResource.getString("version").compareTo(stringsFromFile.getString("version")) > 0) {
                        stringTable = stringsFromResource.getJSONObject("stringTable");
                        stringTableVersion = stringsFromResource.getString("version");
                        // Copying the resource into the cache means later starts read this version
                        // from the file until a newer resource or server table arrives.
                        writeStringsToFile(stringsFromResource.toString());
                        Logger.get().debug("Stringer.init: Using Resource Strings. Version:"+stringTableVersion);
                    } else {
                        stringTable = stringsFromFile.getJSONObject("stringTable");
                        stringTableVersion = stringsFromFile.getString("version");
                        Logger.get().debug("Stringer.init: Using File Strings. Version:"+stringTableVersion);
                    }
                } catch (IOException e) {
                    Logger.get().logException("Stringer.init.Exception",e);
                    // Either failure ends the thread; the finally block below still releases the latch.
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    Logger.get().logException("Stringer.init.Exception",e);
                    throw new RuntimeException(e);
                } finally {
                    // Runs even when loading fails, so waiters wake up; getString then finds a
                    // null table and throws IllegalStateException.
                    initSync.setToInitialized();
                }
                Logger.get().debug("Stringer.init.Ended on background thread");
            }
        }, "Stringer initializer").start();

        Logger.get().debug("Stringer.init.Ended on calling thread");
    }


    /**
     * Does not wait for initialization. It returns false before the table loads, and when the id
     * is absent because getJSONObject throws.
     */
    @Override
    public boolean hasString(String stringId) {
        boolean exists = false;
        try {
            JSONObject table = stringTable;
            JSONObject oneString = table != null ? table.getJSONObject(stringId) : null;
            if (null != oneString)
                exists = true;
        } catch (JSONException e) {
        }
        return exists;
    }

    /**
     * Resets to the uninitialized state. init must run again before getString or
     * getStringsFromBackend, since both wait on initSync.
     */
    @Override
    public void clear(boolean deleteFile) {
        if (deleteFile) {
            File file = new File(context.getFilesDir(), "stringTable");
            file.delete();
        }
        stringTable = null;
        stringTableVersion = null;
        initSync = null;
    }

    /**
     * Blocks until init finishes, then returns unless the ENABLE_STRING_TABLE_REQUEST preference
     * is true. The request runs synchronously on the calling thread: 204 keeps the current table,
     * 200 replaces the table and the cache file, and any other status is only logged.
     */
    @Override
    public void getStringsFromBackend() {
        initSync.waitForInitialized();
        Logger.get().debug("StringerImp:getStringsFromBackend() ");

        boolean shouldGetStringsFromMobileFeed = PreferencesProvider.getInstance().values().getBoolean(CLIENT_PROPERTY_ENABLE_STRING_TABLE_REQUEST, false);
        if(!shouldGetStringsFromMobileFeed) {
            Logger.get().debug("StringerImp:getStringsFromBackend() ENABLE_STRING_TABLE_REQUEST is set to false - will not send request to mobileFeed");
            return;
        }

        // Sends the current version as ver; a null version, as after a failed load, leaves ver
        // out.
        final StringsGetRequest request = new StringsGetRequest(servletName, stringTableVersion);
        request.setAppNameForRequest(appName);
        request.setAppVersionForRequest(appVersion);
        request.setAppLocaleForRequest(appLocale);
        ResponseBase responseBase = request.execute();
        if (responseBase.getStatus() == HttpResponseCode.OK_NO_UPDATES_204) {
            Logger.get().debug("StringerImp:getStringsFromBackend() Client string table version is newer");
        } else if (responseBase.getStatus() == HttpResponseCode.OK_200) {
               // The old values are saved because the two assignments below can partly succeed. If
               // "version" is missing, stringTable already points at the new table and must be
               // restored.
               String oldStringsTableVersion = stringTableVersion;
               JSONObject oldStringsTable = stringTable;

               try {
                    String responseString = responseBase.getResponseBody().replace("\uFEFF", "");
                    JSONObject stringsResponse = new JSONObject(responseString);
                    stringTable = stringsResponse.getJSONObject("stringTable");
                    stringTableVersion = stringsResponse.getString("version");
                    Logger.get().debug("StringerImp:getStringsFromBackend() Server string table version is newer - updating to string table version " + stringTableVersion);
                    // Reached only after both keys parse, so the cache is never written with a
                    // response that lacks stringTable or version.
                    writeStringsToFile(stringsResponse.toString());
                } catch (JSONException e) {
                    Logger.get().error("StringerImp:getStringsFromBackend() - error occurred while trying to update string table version " + stringTableVersion);
                    stringTable = oldStringsTable;
                    stringTableVersion = oldStringsTableVersion;
               }
          } else {
                 Logger.get().error("Stringer.getStringsFromBackend failed. Code=" + responseBase.getStatus() + ", Body=" + responseBase.getResponseBody());
          }
    }

    @Override
    public void setServletNameForRequest(String servletName) {
        this.servletName = servletName;
    }

    @Override
    public void setAppNameForRequest(String appName) {
        this.appName = appName;
    }

    @Override
    public void setAppVersionForRequest(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public void setAppLocaleForRequest(String appLocale) {
        Logger.get().debug("Stringer.setAppLocaleForRequest:" + appLocale);
        this.appLocale = appLocale;
    }
}

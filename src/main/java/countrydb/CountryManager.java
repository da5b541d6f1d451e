/*
 * Provides country data from a bundled SQLite database. On first run, initialize deletes an older
 * countries1.db file, copies the raw countries resource to the app's countries.db path and opens
 * that copy read-write. getValue then looks up a country name by short code through
 * queryCountryField, and getFlagResourceId maps a code to a flag drawable. Lookups need a
 * successful initialize, since _db is assigned only there.
 */
package countrydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import app.provider.Preferences;
import app.res.FlagRes;
import app.res.StringRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountryManager implements Preferences {
    private static CountryManager _Instance = new CountryManager();
    private SQLiteDatabase _db = null;
    /**
     * Set only after the database opens; once set, later initialize calls return at once.
     */
    private boolean _initialized = false;

    @Override
    public void initialize(Context context) {

        Logger.get().debug("CountriesManager:Init. Initialized=" + _initialized);

        if (_initialized)
            return;

        InputStream myInput = null;
        OutputStream myOutput = null;


        //----------------------------------
        //Remove the old Country DB file.
        //----------------------------------
        File old_dbFile = context.getDatabasePath("countries1.db");
        if (old_dbFile != null && old_dbFile.exists()) {
            Logger.get().debug("CountryManager:Init. Found Old Country DB. Removing it: "+old_dbFile.getAbsolutePath());
            old_dbFile.delete();
        }


        File dbFile = context.getDatabasePath("countries.db");


        String dbpath = dbFile.getAbsolutePath();

        // The database is not opened when copying it from the resources failed
        boolean canOpen = true;

        // The resource is copied only when no file exists, so a database left by an earlier run is
        // opened as it is.
        if (!dbFile.exists()) {

            Logger.get().debug("CountryManager:Init. Country DB Does not exist, creating it. DB Path:"+dbpath);

            try {
                File parentdir = dbFile.getParentFile();
                if (!parentdir.exists()) {
                    parentdir.mkdirs();
                }
                dbFile.createNewFile();

                myInput = context.getResources().openRawResource(StringRes.countries);
                myOutput = new FileOutputStream(dbFile);

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop. Each chunk of up
                // to 1024 bytes is written with its actual length.
                while ((length = myInput.read(buffer)) > 0)
                {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            }
            catch (FileNotFoundException f)
            {
                Logger.get().error("CountryManager:Init" + Utils.GetException(f));
                canOpen = false;
            }
            catch (IOException e)
            {
                Logger.get().error("CountryManager:Init" + Utils.GetException(e));
                canOpen = false;
            }
            finally
            {
                try
                {
                    if (myOutput != null)
                    {
                        myOutput.close();
                    }

                    if (myInput != null)
                    {
                        myInput.close();
                    }

                } catch (IOException closeException)
                {
                    Logger.get().error("CountryManager:Init" + Utils.GetException(closeException));
                }

                // createNewFile ran before the copy, so a failure leaves an empty or partial file.
                // Deleting it makes the next initialize find no file and copy again instead of
                // opening that file.
                if (!canOpen) {
                    dbFile.delete();
                }
            }
        } else {
            Logger.get().debug("CountryManager:Init. Country DB exists. DB Path:"+dbpath);
        }


        // When the copy failed, _db stays null and _initialized stays false, so a later initialize
        // tries again.
        if (canOpen) {
            _db = SQLiteDatabase.openDatabase(dbpath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            _initialized = true;
        }

        Logger.get().debug("CountryManager:Init ended. Initialized=" + _initialized);
    }

    /**
     * Returns the field2Return column of the first row whose field2Search column equals the
     * lowercased value. It returns an empty string when field2Search is null or empty, or when no
     * row matches. The field names are spliced into the SQL text, while the value is bound as a
     * parameter. For example, name, short and FR run select name from countries where short=? with
     * fr bound.
     */
    private String queryCountryField(String field2Return, String field2Search, String value){

        String retValue="";
        Logger.get().debug("CountryManager:getCountryField fieldToSearchBy="+field2Search);
        Cursor cursor=null;

        try
        {
            if (!StringUtils.isNullOrEmpty(field2Search))
            {
                String sqlSentence = "select " + field2Return + " from countries where " + field2Search + "=?";

                cursor = _db.rawQuery(sqlSentence, new String[]{value.toLowerCase()});

                if (cursor != null && cursor.moveToFirst()) {
                    retValue = cursor.getString(cursor.getColumnIndex(field2Return));
                }
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        Logger.get().debug("CountryManager:getCountryField result="+retValue);
        return retValue;
    }

    @Override
    public String getValue(String countrycode)
    {
        return queryCountryField("name","short",countrycode);
    }

    //----------------------------------------
    //Returns the country flag. It will depend on the Country Code
    //----------------------------------------
    @Override
    public int getFlagResourceId(Context context, String countrycode ){
        // Builds a resource name from the lowercased code, so DE gives drawable/ic_flag_de.
        // getIdentifier returns 0 when no such drawable exists, and the method then falls back to
        // FlagRes.ic_flag_none.
        int countryFlag=0;
        String Flagname=String.format("drawable/ic_flag_%s",countrycode.toLowerCase());

        countryFlag = context.getResources().getIdentifier(Flagname, null, context.getPackageName());

        if (countryFlag==0){
            countryFlag=FlagRes.ic_flag_none;
        }


        return countryFlag;
    }



}

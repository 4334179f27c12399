/*
 * Keeps the app's local SQLite store of directory radio stations, favorites and user-added custom
 * stations. Callers build a DatabaseManager with a Context and call open(), which gets the
 * writable ourDatabase handle through the inner DbHelper. They then use the query and edit methods
 * and call close() when done. Single-row reads go through readRow into a ContentValues map. List
 * reads return cursors already moved to their first row and left open for the caller. Favorites
 * store only station ids and are joined back to STATIONS when listed. Custom-station listing and
 * the limit check consult GetThis, GetAppType and _Config.
 */
package com.lanmetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.lanmetia.radio._Config;

import java.util.ArrayList;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Logger;

/**
 * Every method except the constructor, open and close works on ourDatabase, which stays null until
 * open() has run.
 */
public class DatabaseManager
{
    // about database
    private static final String DBS_NAME = "LANMETIA";
    private static final String DBS_TABLE_STATIONS = "STATIONS";
    private static final String DBS_TABLE_FAVORITES = "FAVORITES";
    private static final String DBS_TABLE_CUSTOMRADIO = "CUSTOMRADIO";
    /**
     * Raising this number makes DbHelper.onUpgrade drop and recreate every table on the next open,
     * discarding stored favorites and custom stations.
     */
    private static final int    DBS_VERSION = 5;

    private static final String TAG = "DatabaseManager";

    /**
     * Stream, contact and logo columns are text. The is* columns hold 0/1 flags that the checkIf*
     * methods test with =1, and iscustomer=1 marks the rows getClientRadioStation may pick.
     */
    public static final String CREATE_STATIONS =
        "CREATE TABLE " + DBS_TABLE_STATIONS + " (" +
            "_id INTEGER PRIMARY KEY," +
            "station_name VARCHAR(255)," +
            "station_description VARCHAR(255)," +
            "station_slogan VARCHAR(255)," +
            "station_category VARCHAR(255)," +
            "station_genre VARCHAR(255)," +
            "station_region VARCHAR(255)," +
            "station_band VARCHAR(255)," +
            "shoutcast VARCHAR(255)," +
            "shoutcast2 VARCHAR(255)," +
            "shoutcast3 VARCHAR(255)," +
            "shoutcast4 VARCHAR(255)," +
            "shoutcast5 VARCHAR(255)," +
            "shoutcastaac VARCHAR(255)," +
            "shoutcastaac2 VARCHAR(255)," +
            "shoutcastaac3 VARCHAR(255)," +
            "shoutcastv1aac VARCHAR(255)," +
            "shoutcastv1aac2 VARCHAR(255)," +
            "icecast VARCHAR(255)," +
            "icecast2 VARCHAR(255)," +
            "icecastaac VARCHAR(255)," +
            "icecastaac2 VARCHAR(255)," +
            "icecastogg VARCHAR(255)," +
            "icecastogg2 VARCHAR(255)," +
            "icecastopus VARCHAR(255)," +
            "icecastopus2 VARCHAR(255)," +
            "ustream VARCHAR(255)," +
            "rtmp VARCHAR(255)," +
            "youtube VARCHAR(255)," +
            "station_website VARCHAR(255)," +
            "station_email VARCHAR(255)," +
            "station_telephone VARCHAR(255)," +
            "station_mobile VARCHAR(255)," +
            "station_fax VARCHAR(255)," +
            "station_address VARCHAR(255)," +
            "social_facebook VARCHAR(255)," +
            "social_twitter VARCHAR(255)," +
            "social_instagram VARCHAR(255)," +
            "social_youtube VARCHAR(255)," +
            "station_logo VARCHAR(255)," +
            "station_logo_hd VARCHAR(255)," +
            "app_android VARCHAR(255)," +
            "app_iphone VARCHAR(255)," +
            "app_windows VARCHAR(255)," +
            "weblink VARCHAR(255)," +
            "isustreamonly INT," +
            "isyoutubeonly INT," +
            "isyoutubeustreamonly INT," +
            "iscustomer INT," +
            "extrastring1 VARCHAR(255)," +
            "extrastring2 VARCHAR(255)," +
            "extrastring3 VARCHAR(255)," +
            "extrastring4 VARCHAR(255)," +
            "extrastring5 VARCHAR(255)," +
            "extraint1 INT," +
            "extraint2 INT," +
            "extraint3 INT," +
            "extraint4 INT," +
            "extraint5 INT" +
            ");";

    /**
     * station_id holds a STATIONS._id value with no constraint behind it. Favorites therefore
     * survive deleteAllStations, and rows with no matching station simply drop out of the join in
     * getStationListsFromFavorites.
     */
    public static final String CREATE_FAVORITES =
            "CREATE TABLE " + DBS_TABLE_FAVORITES + " (" +
            "_id INTEGER PRIMARY KEY," +
            "station_id INT" +
            ");";

    /**
     * User-added stations live apart from STATIONS, so deleteAllStations leaves them untouched.
     */
    public static final String CREATE_CUSTOMRADIO =
            "CREATE TABLE " + DBS_TABLE_CUSTOMRADIO + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "station_name VARCHAR(255)," +
                    "serverurl VARCHAR(255)," +
                    "extra1 VARCHAR(255)," +
                    "extra2 VARCHAR(255)," +
                    "extraint1 INT," +
                    "extraint2 INT" +
                    ");";



    private final Context ourContext;
    /**
     * Null until open() runs. It is public, so other code may run queries on it directly.
     */
    public SQLiteDatabase ourDatabase;

    /**
     * Created by the first open() and reused by later calls, so reopening does not build a second
     * helper.
     */
    private DbHelper ourHelper;

    // father db class
    public class DbHelper extends SQLiteOpenHelper {
        /**
         * Binds the helper to the LANMETIA file at DBS_VERSION. SQLiteOpenHelper calls onCreate or
         * onUpgrade as needed on the first getWritableDatabase call.
         */
        public DbHelper(Context context){
            super(context,DBS_NAME,null,DBS_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase ourDatabase) {
            // Runs when the database file does not exist yet, and again from onUpgrade after the
            // tables are dropped.
            ourDatabase.execSQL(CREATE_STATIONS);
            ourDatabase.execSQL(CREATE_FAVORITES);
            ourDatabase.execSQL(CREATE_CUSTOMRADIO);
            Log.i(TAG,"CREATE DATABASE SUCCESS");
        }

        @Override
        public void onUpgrade(SQLiteDatabase ourDatabase, int oldVersion,
                              int newVersion) {
            // No rows are migrated: any version change empties all three tables, because onCreate
            // then builds them fresh.
            ourDatabase.execSQL("DROP TABLE IF EXISTS " + DBS_TABLE_STATIONS);
            ourDatabase.execSQL("DROP TABLE IF EXISTS " + DBS_TABLE_FAVORITES);
            ourDatabase.execSQL("DROP TABLE IF EXISTS " + DBS_TABLE_CUSTOMRADIO);
            onCreate(ourDatabase);
            Log.i(TAG,"DATABASE UPGRADE "+ "OLDVERSION:" + oldVersion + " NEWVERSION:" + newVersion);
        }
    }

    /**
     * Only stores the context; no database work happens until open().
     */
    public DatabaseManager(Context context){
        ourContext = context;
    }

    // open database
    public DatabaseManager open() throws SQLException{
        if (ourHelper == null) {
            ourHelper = new DbHelper(ourContext);
        }
        // May create or upgrade the file during this call, and throws if the database cannot be
        // opened.
        ourDatabase = ourHelper.getWritableDatabase();
        Log.i("DATABASE","OPEN");
        // Returning this allows new DatabaseManager(ctx).open() in one expression.
        return this;
    }

    // close database
    public void close() {
        // Closing the helper also closes ourDatabase. ourHelper is set only by open(), so close()
        // must follow an open().
        ourHelper.close();
        Log.i("DATABASE","CLOSED");
    }

    public void insertRadioInStations(ContentValues cv){
        // Keys of cv must be STATIONS column names; the row id that insert returns is not used.
        ourDatabase.insert(DBS_TABLE_STATIONS, null, cv);
    }

    public void deleteAllStations()
    {
        // Clears the directory table only, leaving favorites and custom stations. Exceptions are
        // printed and swallowed, so the caller gets no result.
        try
        {
            // delete all the stations in database
            ourDatabase.execSQL("DELETE FROM " + DBS_TABLE_STATIONS);
            Log.d("DATABASE","deleteAllStations");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public ContentValues getRadioStation(int id)
    {
        // id is an int, so concatenating it yields a well-formed query. An id with no row gives an
        // empty ContentValues.
        String query = "SELECT * FROM " + DBS_TABLE_STATIONS + " WHERE _id=" + id;
        return readRow(query);
    }

    /**
     * Runs the query and copies the columns of its rows into one map keyed by column name, with
     * values as strings and NULL as "". Callers select at most one row.
     */
    private ContentValues readRow(String query)
    {
        ContentValues result = new ContentValues();
        Cursor cursor = ourDatabase.rawQuery(query, null);

        // moveToFirst is false on an empty result, which leaves result empty.
        if (cursor.moveToFirst())
        {
            // If several rows come back, later rows overwrite the same keys, so the last row wins.
            do
            {
                for(int i=0; i<cursor.getColumnCount(); i++)
                {
                    // NULL and empty values are both stored as "", so callers can test isEmpty()
                    // on any key without a null check. For example, station_name Radio and a NULL
                    // station_email give station_name=Radio and station_email="". INTEGER columns
                    // arrive in their text form, e.g. "1".
                    if(cursor.getString(i) != null && !cursor.getString(i).isEmpty()) {
                        result.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    else
                    {
                        result.put(cursor.getColumnName(i), "");
                    }
                }

            }

            while (cursor.moveToNext());
        }
        // Closed here, unlike the list methods, which hand their open cursor to the caller.
        cursor.close();

        return result;
    }





    /**
     * The distinct regions of the station directory, in alphabetical order, for the main menu.
     */
    public ArrayList<String> getStationRegions()
    {
        ArrayList<String> regions = new ArrayList<>();
        // distinct=true collapses duplicates, the orderBy argument sorts by region, and
        // station_region<>'' drops empty values. NULL regions drop out too, because comparing NULL
        // does not yield true.
        Cursor cursor = ourDatabase.query(true, DBS_TABLE_STATIONS, new String[]{"station_region"}, "station_region<>?",
                new String[]{""}, null, null, "station_region", null);
        while (cursor.moveToNext())
        {
            regions.add(cursor.getString(0));
        }
        cursor.close();
        return regions;
    }

    public Cursor getStationListsByRegion(String regionString) throws SQLException
    {
        String[] columns = {"_id", "station_name", "station_region","station_category","station_band",
                "station_logo","isustreamonly","isyoutubeonly"};
        String whereClause = "station_region=?";
        // Rows are ordered by lowercased name, so Abc and abd sort together regardless of case.
        // Only these eight columns are readable from the returned cursor.
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, new String[]{regionString}, null, null, "LOWER(station_name) ");
        if(cursor != null)
        {
            // The cursor comes back on its first row, or past the end when empty, and stays open;
            // the caller must close it.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public boolean checkIfHasUstream(int id)
    {
        String[] columns = {"_id","ustream"};
        // A row matches only when the id exists and ustream is not empty, so the row count alone
        // gives the answer.
        String whereClause = "_id="+id + " AND ustream<>" + "\"\"";
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, null, null, null,null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            cursor.close();
        }

        // Reached once at least one matching row was found.
        return true;
    }

    public boolean checkIfHasYoutube(int id)
    {
        String[] columns = {"_id","youtube"};
        // Same test as checkIfHasUstream, applied to the youtube column.
        String whereClause = "_id="+id + " AND youtube<>" + "\"\"";
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, null, null, null,null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            cursor.close();
        }

        return true;
    }

    public boolean checkIfYoutubeOnly(int id) throws SQLException
    {
        String[] columns = {"_id","isyoutubeonly"};
        // The WHERE clause already requires isyoutubeonly=1, so any returned row means the flag is
        // set.
        String whereClause = "_id="+id + " AND isyoutubeonly=1";
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, null, null, null,null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            else if (cursor.getColumnIndex("isyoutubeonly") == 1)
            {
                // getColumnIndex gives the column's position in the projection, which is 1 for
                // {"_id","isyoutubeonly"}. This branch therefore runs for every matching row, and
                // the method returns true.
                cursor.close();
                return true;
            }
            cursor.close();
        }

        // Reached with a match only if that position stopped being 1, for example after reordering
        // columns; a set flag would then return false.
        return false;
    }

    public boolean checkIfUstreamOnly(int id) throws SQLException
    {
        String[] columns = {"_id","isustreamonly"};
        // Same structure as checkIfYoutubeOnly. The answer rests on the WHERE clause, because
        // isustreamonly sits at projection index 1.
        String whereClause = "_id="+id + " AND isustreamonly=1";
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, null, null, null,null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            else if (cursor.getColumnIndex("isustreamonly") == 1)
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }

    public boolean checkIfYoutubeUstreamOnly(int id)
    {
        String[] columns = {"_id","isyoutubeustreamonly"};
        // Same pattern for the combined flag. Keep isyoutubeustreamonly second in columns, or the
        // true branch is no longer taken.
        String whereClause = "_id="+id + " AND isyoutubeustreamonly=1";
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, null, null, null,null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            else if (cursor.getColumnIndex("isyoutubeustreamonly") == 1)
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }

    public boolean toggleRadioInFavorites(int id, Context context) throws SQLException
    {
        // The return value is the station's favorite state after the call: true once added, false
        // once removed. If the step throws, the previous state is returned and no toast is shown.
        boolean isSuccess = false;

        // The current state picks the branch. For example, id 7 already in FAVORITES takes the
        // delete path and returns false.
        if (isFavorite(id))
        {
            try
            {
                // Deletes every row with this station_id, so any duplicates go together.
                ourDatabase.delete(DBS_TABLE_FAVORITES, "station_id=" + id, null);
                Log.i("DATABASE","DELETE FAVORITES");
                isSuccess = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                isSuccess = false;
            }

            if (isSuccess)
            {
                Toast toast = Toast.makeText(context,"REMOVED IN FAVORITES",Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            try
            {
                ContentValues cvFavorites = new ContentValues();
                cvFavorites.put("station_id", id);
                // The new favorites row gets its own _id, which getStationListsFromFavorites sorts
                // on for newest-first order.
                ourDatabase.insert(DBS_TABLE_FAVORITES, null, cvFavorites);
                Log.i("DATABASE","ADDED FAVORITES");
                isSuccess = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                isSuccess = false;
            }

            if (isSuccess)
            {
                Toast toast = Toast.makeText(context,"ADDED IN FAVORITES",Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public boolean isFavorite(int id) throws SQLException
    {
        String[] columns = {"_id", "station_id"};
        // Any number of matching rows counts as a favorite. toggleRadioInFavorites inserts only
        // when this is false, so normally there is one row.
        String whereClause = "station_id="+id;
        Cursor cursor = ourDatabase.query(DBS_TABLE_FAVORITES, columns, whereClause, null, null, null,null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return false;
            }
            else
            {
                cursor.close();
                return true;
            }
        }

        return true;
    }

    public boolean removeInFavorites(int id) throws SQLException
    {
        // Returns true both after a delete and when the station was not a favorite; it returns
        // false only if delete throws.
        if (isFavorite(id))
        {
            try
            {
                ourDatabase.delete(DBS_TABLE_FAVORITES, "station_id=" + id, null);
                Log.i("DATABASE", "DELETE FAVORITES station ID = " + id);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * The sort key comes from the "favoritesorting" preference, default "date". Any other value
     * sorts by name. The "date" order is the favorites row id descending, newest favorite first.
     */
    public Cursor getStationListsFromFavorites() throws SQLException
    {
        String favoritesSorting = new GetThis(this.ourContext).getThisString("favoritesorting","date");
        boolean isSortingDate = false;
        String sortBy = "";

        if("date".equals(favoritesSorting)){ isSortingDate = true;}

        if(isSortingDate){
            sortBy = "FAVORITES._id DESC";
        } else {
            sortBy = "LOWER(station_name) ASC";
        }

        // SELECT * over the join returns the columns of both tables, so the cursor holds two
        // columns named _id plus station_id. sortBy is always one of the two fixed strings above.
        Cursor cursor = ourDatabase.rawQuery("SELECT * FROM STATIONS,FAVORITES WHERE FAVORITES.station_id=STATIONS._id ORDER BY " + sortBy, null);

        if(cursor != null)
        {
            // As with the other list methods, the caller gets the cursor on its first row and must
            // close it.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public boolean clearFavorites()
    {
        // Returns false only when execSQL throws; an already empty table still counts as success.
        boolean isSuccess = false;

        try
        {
            // delete all the favorites in database
            ourDatabase.execSQL("DELETE FROM " + DBS_TABLE_FAVORITES);
            Log.d(TAG,"deleteAllFavorites");
            isSuccess = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    public ContentValues getClientRadioStation()
    {
        // RANDOM() with LIMIT 1 picks one customer station per call, so repeated calls can differ.
        // With no iscustomer=1 row the map is empty.
        return readRow("SELECT * FROM " + DBS_TABLE_STATIONS + " WHERE iscustomer=1 ORDER BY RANDOM() LIMIT 1");
    }





    public Cursor searchStation(String searchText) throws SQLException
    {

        String [] columns = {"_id", "station_name", "station_region","station_category","station_band",
                "station_logo","isustreamonly","isyoutubeonly"};
        String whereClause = "station_name LIKE ?";
        // The text is bound as a parameter wrapped in %, so rock becomes %rock% and matches names
        // containing it anywhere. SQLite's LIKE ignores ASCII case, and any % or _ in the text
        // acts as a wildcard.
        Cursor cursor = ourDatabase.query(DBS_TABLE_STATIONS, columns, whereClause, new String[]{"%" + searchText + "%"}, null, null, "LOWER(station_name) ");
        if(cursor != null)
        {
            cursor.moveToFirst();
        }

        return cursor;
    }





    // CUSTOM RADIO
    // insert
    public Boolean insertRadioInCustom(ContentValues cv)
    {
        try
        {
            // Any exception from insert yields false. Keys of cv must be CUSTOMRADIO column names.
            ourDatabase.insert(DBS_TABLE_CUSTOMRADIO, null, cv);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public Cursor getStationListsFromCustomRadio() throws SQLException {

        final GetThis getThis = new GetThis(this.ourContext);
        final GetAppType appType = new GetAppType(this.ourContext);
        // The customsorting key, defaulting to "date", picks the order: exactly "date" means _id
        // descending, newest custom station first; anything else sorts by name.
        String customSorting = getThis.getThisString("customsorting","date");

        boolean isSortingDate = false;
        String sortBy = "";
        boolean isFreeApp = false;

        if(appType.isFree()){ isFreeApp = true; }
        if("date".equals(customSorting)){ isSortingDate = true; }

        if(isSortingDate){
            sortBy = "_id DESC";
        } else {
            sortBy = "LOWER(station_name) ASC";
        }

        // The limit applies only when the app type is free and the removecustomradiolimit flag is
        // false, which is its default.
        if(isFreeApp && !getThis.getThisBoolean("removecustomradiolimit", false)){
            // LIMIT is appended to the ORDER BY text, so it keeps the first N rows of the chosen
            // order. For example, free app, date sort and a limit of "5" give ORDER BY _id DESC
            // LIMIT 5, the five newest. The configured value is used as text here but parsed as an
            // int in isCustomRadioReachLimit.
            sortBy += " LIMIT " + new _Config().getCUSTOM_RADIO_LIMIT();
        }

        Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + DBS_TABLE_CUSTOMRADIO + " ORDER BY " + sortBy, null);

        if(cursor != null)
        {
            cursor.moveToFirst();
        }

        return cursor;
    }

    // update
    public Boolean updateRadioInCustom(int row, ContentValues cv)
    {
        // row is the CUSTOMRADIO _id. Returns true when at least one row changed, and false when
        // no row has that id.
        return ourDatabase.update(DBS_TABLE_CUSTOMRADIO, cv, "_id=" + row, null) > 0;
    }

    // delete
    public Boolean deleteCustomRadioInDatabase(int id)
    {
        // Returns false when no row has this _id.
        return ourDatabase.delete(DBS_TABLE_CUSTOMRADIO, "_id=" + id, null) > 0;
    }


    public ContentValues getCustomRadioStation(int id)
    {
        // Same map format as getRadioStation: values as strings, NULL as "", and an empty map when
        // the id is missing.
        String query = "SELECT * FROM " + DBS_TABLE_CUSTOMRADIO + " WHERE _id=" + id;
        return readRow(query);
    }

    public Boolean isCustomRadioReachLimit() {
        // Integer.parseInt throws NumberFormatException if the configured limit is not a plain
        // integer.
        int limit = Integer.parseInt(new _Config().getCUSTOM_RADIO_LIMIT());
        new Logger().log(TAG, "Limit: " + limit);
        // Counts every custom row regardless of app type or the removecustomradiolimit flag; the
        // caller decides when the result applies.
        long count = DatabaseUtils.queryNumEntries(ourDatabase, DBS_TABLE_CUSTOMRADIO);

        // Equality counts as reached: with a limit of 5 and 5 stored stations the result is true,
        // so a caller that blocks inserts on true keeps at most 5.
        if (count >= limit) {
            new Logger().log(TAG, "Limit: true");
            return true;
        } else {
            new Logger().log(TAG, "Limit: false");
            return false;
        }
    }
}

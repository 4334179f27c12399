/*
 * Wraps one private SharedPreferences file, named by _Config.getDatabase(), with typed getters and
 * setters, plus persistent counters and theme lookups built on them. Every method reopens the file
 * through the stored context, so values are shared with any other GetThis using the same config.
 * Setters remove the key and then write it, committing each step synchronously. theCounter,
 * getCounter and resetCounter share the "reconnectcount" key, and getRotateServer keeps its place
 * in "rotateserver". The theme methods choose resources from "themecolor".
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lanmetia.radio.R;
import com.lanmetia.radio._Config;

public class GetThis {
    private static String TAG = "GetThis";
    public Context context;
    _Config conf = new _Config();
    public GetThis(Context cont){
        context = cont;
    }
    //GETTHIS
    public Long getThisLong(String thisSharedPref) {
        SharedPreferences sharedPref = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        return sharedPref.getLong(thisSharedPref, 0L);
    }

    public void saveThisString(String sharedPref, String sharedValue) {
        SharedPreferences keys = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        // Remove and put are committed as two separate edits, so the key is briefly absent before
        // the new value lands.
        keys.edit().remove(sharedPref).commit();
        keys.edit().putString(sharedPref, sharedValue).commit();
        Log.i(TAG, "key: "+sharedPref+" value: "+sharedValue);
    }
    public String getThisString(String sharedPref, String sharedValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(sharedPref, sharedValue);
    }

    public void saveThisBoolean(String sharedPref, Boolean sharedValue, String customTAG) {
        SharedPreferences keys = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        keys.edit().remove(sharedPref).commit();
        keys.edit().putBoolean(sharedPref, sharedValue).commit();
        Log.i(TAG+" "+customTAG, "key: "+sharedPref+" value: "+sharedValue);
    }
    public Boolean getThisBoolean(String sharedPref, boolean sharedValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(sharedPref, sharedValue);
    }

    public void saveThisInt(String sharedPref, int sharedValue) {
        SharedPreferences keys = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        keys.edit().remove(sharedPref).commit();
        keys.edit().putInt(sharedPref, sharedValue).commit();
        Log.i(TAG, "key: "+sharedPref+" value: "+sharedValue);
    }
    public int getThisInt(String sharedPref, int sharedValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(sharedPref, sharedValue);
    }

    public void removeThisKey(String sharedKey){
        SharedPreferences keys = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        keys.edit().remove(sharedKey).commit();
        Log.i(TAG, sharedKey+" removed");
    }

    /**
     * Shorts are stored as their decimal string rather than as a native type, and getThisShort
     * parses them back.
     */
    public void saveThisShort(String sharedPref, short sharedValue) {
        String sharedValueString = Short.toString(sharedValue);
        SharedPreferences keys = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        keys.edit().remove(sharedPref).commit();
        keys.edit().putString(sharedPref, sharedValueString).commit();
        Log.i(TAG, "key: "+sharedPref+" value: "+sharedValueString);
    }
    public short getThisShort(String sharedPref) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        String sharedValueString = sharedPreferences.getString(sharedPref, "0");
        // Short.decode also accepts hex and octal forms such as "0x1F". An absent key decodes the
        // "0" default to 0. Text outside the short range throws NumberFormatException.
        return Short.decode(sharedValueString);
    }
    public void saveThisLong(String sharedPref, long sharedValue) {
        SharedPreferences keys = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        keys.edit().remove(sharedPref).commit();
        keys.edit().putLong(sharedPref, sharedValue).commit();
        Log.i(TAG, "SAVE LONG - key: "+sharedPref+" value: "+sharedValue);
    }
    public Long getThisLong(String sharedPref, Long sharedValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        return sharedPreferences.getLong(sharedPref, sharedValue);
    }
    /**
     * Counts reconnect attempts against a limit and returns true when attempts should stop. The
     * "forcestopreconnect" flag comes first: it is cleared and true is returned without touching
     * the count. A limit of 0 means retry forever and leaves the count alone. Otherwise the stored
     * count, 1 when absent, rises by one per call until it reaches the limit. For example, with
     * number 3 the calls return false (count 2), false (count 3), then true and remove the key, so
     * the next run starts at 1 again.
     */
    @SuppressWarnings({"UnusedReturnValue", "RedundantIfStatement", "ConstantConditions"})
    public boolean theCounter(int number) {
        boolean returnTrue = false;
        SharedPreferences sharedPref = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int resumeCount = sharedPref.getInt("reconnectcount", 1);

        if(getThisBoolean("forcestopreconnect", false)){
            saveThisBoolean("forcestopreconnect", false, "theCounter.this");
            Log.i(TAG, "Clear Reconnects");
            returnTrue = true;
        }else if (number == 0) {
            Log.i("THECOUNTER", "LOOP FOREVER");
            returnTrue = false;
        } else if (resumeCount >= number) {
            editor.remove("reconnectcount");
            editor.commit();
            Log.i("THECOUNTER", "MAX COUNT REACH");
            returnTrue = true;
        } else if (resumeCount >= 1) {
            resumeCount = resumeCount + 1;
            editor.remove("reconnectcount");
            editor.putInt("reconnectcount", resumeCount);
            editor.commit();
            Log.i("THECOUNTER", resumeCount + "/" + number);
            returnTrue = false;
        }
        return returnTrue;
    }

    /**
     * Reports 1, the starting value theCounter uses, when no attempts have been counted.
     */
    public int getCounter(){
        SharedPreferences sharedPref = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        return sharedPref.getInt("reconnectcount", 1);
    }

    public void resetCounter(){
        SharedPreferences sharedPref = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("reconnectcount");
        editor.commit();
        Log.i("THECOUNTER", "COUNTER RESET");
    }


    /**
     * Returns the 1-based number of the next server and stores it, so repeated calls cycle through
     * the servers. For example, with 3 servers and nothing stored, the calls return 1, 2 and 3. On
     * the next call the stored 3 equals servers, is reset to 0, and the cycle restarts at 1. With
     * one server or fewer, the method stores and returns 1.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public int getRotateServer(int servers){
        SharedPreferences sharedPref = context.getSharedPreferences(conf.getDatabase(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // a full rotation starts over from the first server
        int resumeCount = sharedPref.getInt("rotateserver", 0);
        if(resumeCount == servers) {
            resumeCount = 0;
        }

        if(servers<=1) {
            resumeCount = 1;
            editor.putInt("rotateserver", resumeCount);
            editor.commit();
        }else if(servers>1){
            if(resumeCount==0){
                resumeCount=resumeCount+1;
                editor.putInt("rotateserver", resumeCount);
                editor.commit();
                return resumeCount;
            }else if(resumeCount==1){
                resumeCount=resumeCount+1;
                editor.putInt("rotateserver", resumeCount);
                editor.commit();
                return resumeCount;
            }else if(resumeCount>1 && resumeCount<servers){
                resumeCount=resumeCount+1;
                editor.putInt("rotateserver", resumeCount);
                editor.commit();
                return resumeCount;
            }else if(resumeCount>=servers){
                editor.remove("rotateserver");
                editor.commit();
                return servers;
            }
        }
        return resumeCount;
    }

    /**
     * Counts how many of the keys stream_0 to stream_4 hold a non-empty string, giving 0 to 5.
     * Empty keys in the middle are simply skipped, so the count does not say which indices are
     * set.
     */
    public int getStreamCount(){
        //MULTIPLE STREAMS
        //get total available streams
        int totalStream = 0;
        if(!"".equals(getThisString("stream_0", ""))){
            totalStream = totalStream + 1;
        }
        if(!"".equals(getThisString("stream_1", ""))){
            totalStream = totalStream + 1;
        }
        if(!"".equals(getThisString("stream_2", ""))){
            totalStream = totalStream + 1;
        }
        if(!"".equals(getThisString("stream_3", ""))){
            totalStream = totalStream + 1;
        }
        if(!"".equals(getThisString("stream_4", ""))){
            totalStream = totalStream + 1;
        }
        return  totalStream;
    }
    public int getTheme(){
        // Only the exact value "dark" selects the dark style; any other stored or default value
        // falls back to light.
        switch(getThisString("themecolor", new _Config().getDefaultColor())) {
            case "dark":
                return R.style.AppTheme_Dark;
            default:
                return R.style.AppTheme_Light;
        }
    }
    public int getGradientTheme(){
        switch(getThisString("themecolor", new _Config().getDefaultColor())) {
            case "dark":
                return R.drawable.gradient_dark;
            default:
                return R.drawable.gradient_light;
        }
    }
    public int getGradientPlayer(){
        switch(getThisString("themecolor", new _Config().getDefaultColor())) {
            case "dark":
                return R.drawable.gradient_player_dark;
            default:
                return R.drawable.gradient_player_light;
        }
    }
    public Drawable getGradientPlayerDrawable(){
        switch(getThisString("themecolor", new _Config().getDefaultColor())) {
            case "dark":
                return ContextCompat.getDrawable(context, R.drawable.gradient_player_light);
            default:
                return ContextCompat.getDrawable(context, R.drawable.gradient_player_dark);
        }
    }
    public Drawable getButtonTheme(){
        switch(getThisString("themecolor", new _Config().getDefaultColor())) {
            case "dark":
                return ContextCompat.getDrawable(context, R.drawable.button_radius_dark);
            default:
                return ContextCompat.getDrawable(context, R.drawable.button_radius_light);
        }
    }
    /**
     * Checks for "dark" the same way the theme switches do, taking the default from the shared
     * conf field.
     */
    public Boolean isDark(){
        if("dark".equals(getThisString("themecolor", conf.getDefaultColor()))){
            return true;
        }else{
            return false;
        }
    }
}

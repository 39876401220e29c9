/*
 * Stores and reads boolean, String, int and long values in one private SharedPreferences file,
 * opened from the application context the first time it is needed and then kept in a static field.
 * Every setter writes through an editor with commit and returns true, or logs the exception and
 * returns false. Every getter returns the stored value, or a fixed default (false, "", 0) when the
 * key is absent or reading throws. deleteKey and contains use the same shared instance.
 */
package com.renvadex.seller.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvadex.seller.SellerOfficeApplication;
import com.renvadex.seller.support.AppLogger;

public final class AppPreferences {
    /**
     * Null until the first getPrefs call, then reused by every method.
     */
    private static SharedPreferences prefs;

    public static boolean setBoolean(Context context, String key, boolean val) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, val);
            // commit writes before returning, on the calling thread; true below means no exception
            // was thrown along the way.
            editor.commit();
            return true;
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "setBooleanData, Exception", e);
        }
        return false;
    }

    public static boolean getBoolean(Context context,String key){
        boolean bRet = false;
        try{
            // A key stored under another type makes SharedPreferences throw ClassCastException,
            // which lands in the catch and leaves false.
            bRet = getPrefs().getBoolean(key, false);
        }
        catch(Exception e) {
            AppLogger.logWarning("Preferences", "getBooleanData(Context, " + key + "), Exception" + e);
        }

        return bRet;
    }

    public static boolean setString(Context context,String key,String val){
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key,val);
            editor.commit();
            return true;
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "setData, Exception", e);
        }
        return false;
    }

    public static String getString(Context context,String key){
        String sRet = "";

        try{
            // A missing key yields "" here, so an absent key and a stored empty string look the
            // same.
            sRet = getPrefs().getString(key,"");
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "getData, Exception", e);
        }

        return sRet;
    }

    public static boolean setInt(Context context,String key,int val){
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key,val);
            editor.commit();
            return true;
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "getData, Exception", e);
        }
        return false;
    }

    public static int getInt(Context context,String key){
        // Stays 0 both for a missing key and when reading throws.
        int iRet = 0;

        try{
            iRet = getPrefs().getInt(key,0);
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "getIntData(Context, " + key + "), Exception", e);
        }
        return iRet;
    }

    public static boolean setLong(Context context,String key,long val) {
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, val);
            editor.commit();
            return true;
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "setLongData(Context, " + key + "), Exception", e);
        }
        return false;
    }

    public static long getLong(Context context,String key){
        long lRet = 0;

        try{
            lRet = getPrefs().getLong(key,0);
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "getIntData(Context, " + key + "), Exception", e);
        }
        return lRet;
    }

    /**
     * Removing a key that is not present still commits and returns true.
     */
    public static boolean deleteKey(String key) {
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.remove(key);
            editor.commit();
            return true;
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "deleteKey, Exception", e);
        }
        return false;
    }

    public static SharedPreferences getPrefs() {
        if ( prefs==null ) {
            // MODE_PRIVATE limits the file to this app; every later call returns this same
            // instance.
            prefs = SellerOfficeApplication.getAppContext().getSharedPreferences("com.renvadex.seller.preference", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * False means either the key is absent or the lookup threw; the two cases are not told apart.
     */
    public static boolean contains(String key) {
        try{
            return getPrefs().contains(key);
        }
        catch(Exception e) {
            AppLogger.logError("Preferences", "setLongData(Context, " + key + "), Exception", e);
        }
        return false;
    }
}

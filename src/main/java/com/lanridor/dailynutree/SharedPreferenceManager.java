/*
 * Wraps one private preferences file, named by PREFS_NAME, behind typed getters and setters.
 * connectDB must run before any of them, because it loads the preferences and opens an editor.
 * Setters only stage values in that editor, and closeDB commits them. Getters read the stored file
 * and return a fixed default when the key is missing.
 */
package com.lanridor.dailynutree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manager for accessing shared preference data
 */
public class SharedPreferenceManager
{
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Context context;
    private static final String PREFS_NAME = "DailyNutree";

    // Constructor
    public SharedPreferenceManager()
    {
        super();
    }

    public SharedPreferenceManager(Context context)
    {
        // connectDB needs this constructor, since the no-argument one leaves context null.
        this.context = context;
    }

    /**
     * Method to connect to local database
     */
    public void connectDB()
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Method to disconnect from local database
     */
    public void closeDB()
    {
        // commit() writes synchronously on the calling thread, so reads after it see the staged
        // values.
        editor.commit();
    }

    public void setInt(String key, int value)
    {
        editor.putInt(key, value);
    }

    public int getInt(String key)
    {
        return prefs.getInt(key, 0);
    }

    public void setFloat(String key, float value)
    {
        editor.putFloat(key, value);
    }

    public float getFloat(String key)
    {
        return prefs.getFloat(key, 0.0f);
    }

    public void setBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
    }

    public boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public boolean isFirstTimeLaunch(String key)
    {
        // Defaults to true, unlike getBoolean, so an unset key reads as a first launch.
        return prefs.getBoolean(key, true);
    }

    public void setString(String key, String value)
    {
        editor.putString(key, value);
    }

    public String getString(String key)
    {
        // A missing key gives an empty string rather than null.
        return prefs.getString(key, "");
    }

}

package com.lanridor.dailynutree;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: gives each one a SharedPreferenceManager on its own context.
 */
public class BaseActivity extends AppCompatActivity
{
    /**
     * Created with the activity before onCreate runs; screens call connectDB before each use and
     * closeDB after.
     */
    protected SharedPreferenceManager prefManager = new SharedPreferenceManager(this);
}

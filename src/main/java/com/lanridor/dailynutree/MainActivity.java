package com.lanridor.dailynutree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen, opened once the user is logged in.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Extends AppCompatActivity directly, so it gets no prefManager from BaseActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}

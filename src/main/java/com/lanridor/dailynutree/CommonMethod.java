/*
 * Static helpers with no shared state: a connectivity check made before requests, a one-button
 * message dialog and an email pattern match.
 */
package com.lanridor.dailynutree;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

/**
 * Helpers shared by the screens: the network check, the alert and the email check.
 */
public class CommonMethod
{
    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, so both that case and a network
        // that exists but is not connected give false.
        return netInfo != null && netInfo.isConnected();
    }

    public static void showAlert(String message, Context context)
    {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isEmailValid(String email)
    {
        // The whole string must match, so an address with nothing after the at sign gives false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

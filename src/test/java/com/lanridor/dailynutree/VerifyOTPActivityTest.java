/*
 * Robolectric tests of VerifyOTPActivity and helpers that ShopJobsTest also uses: open builds the
 * screen with the mobileno extra that LoginActivity sends, done types a code and clicks Done, and
 * alert reads the newest dialog's message. The tests here need no server and cover the +91
 * display, the refusal of empty and short codes, and the offline alert from both Done and Resend.
 */
package com.lanridor.dailynutree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyOTPActivityTest
{
    static VerifyOTPActivity open(String mobileno)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyOTPActivity.class);
        intent.putExtra("mobileno", mobileno);
        return Robolectric.buildActivity(VerifyOTPActivity.class, intent).setup().get();
    }

    static String done(VerifyOTPActivity activity, String code)
    {
        ((EditText) activity.findViewById(R.id.edtverifyCode)).setText(code);
        activity.findViewById(R.id.btnDone).performClick();
        // Gives the newest dialog of the whole test, which may be one left by an earlier step, or
        // null if none was shown.
        return alert();
    }

    static String alert()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void goOffline()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes CommonMethod.isOnline return false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void showsTheNumberWithTheCountryCode()
    {
        VerifyOTPActivity activity = open("9876543210");
        assertEquals("+919876543210", ((TextView) activity.findViewById(R.id.txtdisplay)).getText().toString());
    }

    @Test
    public void refusesEmptyAndShortCodes()
    {
        VerifyOTPActivity activity = open("9876543210");
        assertEquals("Please enter OTP", done(activity, ""));
        assertEquals("Please enter Valid OTP", done(activity, "12345"));
    }

    @Test
    public void offlineShowsTheNetworkError()
    {
        goOffline();
        VerifyOTPActivity activity = open("9876543210");
        String message = activity.getString(R.string.networkError_Message);
        assertEquals(message, done(activity, "123456"));
        // Reset so that the next alert() can only see a dialog raised by Resend.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.txtresend).performClick();
        assertEquals(message, alert());
    }
}

/*
 * Robolectric tests of RegisterActivity with no server behind it: helpers write login_id and
 * mobile_no into the app's preferences before the activity is built, then fill in the form and
 * click register. The tests cover the stored number on screen, each local validation toast and the
 * network alert when offline.
 */
package com.lanridor.dailynutree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest
{
    static SharedPreferenceManager prefs(String loginId, String mobileNo)
    {
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.connectDB();
        prefs.setString("login_id", loginId);
        prefs.setString("mobile_no", mobileNo);
        prefs.closeDB();
        return prefs;
    }

    static RegisterActivity open(String loginId, String mobileNo)
    {
        // Preferences are written before buildActivity().setup() because showsTheStoredNumber
        // expects the stored number to be on screen as soon as creation finishes.
        prefs(loginId, mobileNo);
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    static void register(RegisterActivity activity, String phone, String name, String email)
    {
        ((EditText) activity.findViewById(R.id.edtPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        activity.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void showsTheStoredNumber()
    {
        RegisterActivity activity = open("7", "9876543210");
        assertEquals("9876543210", ((EditText) activity.findViewById(R.id.edtPhone)).getText().toString());
    }

    @Test
    public void checkValidationRefusesEachMissingOrBadField()
    {
        RegisterActivity activity = open("7", "9876543210");
        // Each row has one bad field, valid values in the others and the toast it expects; the
        // first row expects a number of only spaces to count as empty, and the second expects a
        // five-digit number to be refused as invalid.
        String[][] cases = {
                {"  ", "Asha", "asha@example.com", "Please enter Mobile Number."},
                {"98765", "Asha", "asha@example.com", "Please enter valid Mobile Number."},
                {"9876543210", "", "asha@example.com", "Please enter name."},
                {"9876543210", "Asha", "", "Please enter email id."},
                {"9876543210", "Asha", "asha@", "Please enter valid email id."},
        };
        for (String[] c : cases)
        {
            register(activity, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void offlineShowsTheNetworkError()
    {
        VerifyOTPActivityTest.goOffline();
        RegisterActivity activity = open("7", "9876543210");
        // Clearing toasts lets the assertNull show that valid input raised no validation toast
        // before the offline check.
        ShadowToast.reset();
        register(activity, "9876543210", "Asha", "asha@example.com");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.networkError_Message), VerifyOTPActivityTest.alert());
    }
}

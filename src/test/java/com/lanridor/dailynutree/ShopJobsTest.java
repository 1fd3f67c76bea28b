/*
 * End-to-end Robolectric tests that drive the screens against a ShopServer created before each
 * test and stopped after it, so every test starts with no members. Helpers launch the app through
 * its launcher intent, click a button, then call finishTasks so the AsyncTasks finish and their
 * onPostExecute runs before any assert. Tests read the OTP the server generated from its member
 * record and set the member's registered flag directly.
 */
package com.lanridor.dailynutree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.ShopServer;

/**
 * The start, Verify OTP, Resend OTP and Register against the stand-in shop in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest
{
    static final String MOBILE = "9876543210";
    private ShopServer shop;

    @Before
    public void startShop() throws Exception
    {
        shop = new ShopServer();
    }

    @After
    public void stopShop()
    {
        shop.stop();
    }

    /** Starts the app as its launcher does. */
    static Activity launch() throws Exception
    {
        // Looks up the launcher activity in the manifest rather than naming a class, so these
        // tests begin at whatever screen the app starts with.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
    }

    /** From the launcher, asks the shop for an OTP for mobileNo. */
    static Activity start(String mobileNo) throws Exception
    {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.edtPhone)).setText(mobileNo);
        activity.findViewById(R.id.btnLogin).performClick();
        finishTasks();
        return activity;
    }

    /** Logs in from the launcher; returns the OTP of the SMS. */
    private String login() throws Exception
    {
        start(MOBILE);
        // The member record exists by now because start's finishTasks waited for the login request
        // to reach the shop.
        return shop.member(MOBILE).otp;
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    static void finishTasks() throws Exception
    {
        // AsyncTask.execute queues work on SERIAL_EXECUTOR, which runs one task at a time in
        // order, so this marker completes only after every earlier doInBackground. Idling the main
        // looper then runs their onPostExecute. A stuck task fails the test with a
        // TimeoutException after 20 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity, Class<?> expected)
    {
        // Takes the next started intent off the queue, so two calls check two successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theLauncherRefusesAShortNumberAndReportsNoAnswer() throws Exception
    {
        // LoginActivity refuses a five-digit number with a toast before any request is made, so no
        // dialog appears.
        start("98765");
        assertEquals("Please enter valid Mobile Number.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the server down the request throws IOException, mResponce stays null and the
        // network error alert appears.
        shop.stop();
        Activity activity = start(MOBILE);
        assertEquals(activity.getString(R.string.networkError_Message), VerifyOTPActivityTest.alert());
    }

    @Test
    public void aNewUserGoesFromTheLauncherToTheMainScreen() throws Exception
    {
        // Covers the whole path: login stores the member's login_id and the number, the OTP screen
        // shows +91 before the number, the generated OTP leads to registration, registration leads
        // to MainActivity, and a new launch then goes straight to MainActivity.
        Intent toOtp = next(start(MOBILE), VerifyOTPActivity.class);
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.connectDB();
        assertEquals(shop.member(MOBILE).loginId, prefs.getString("login_id"));
        assertEquals(MOBILE, prefs.getString("mobile_no"));
        VerifyOTPActivity verify = Robolectric.buildActivity(VerifyOTPActivity.class, toOtp).setup().get();
        assertEquals("+91" + MOBILE, ((TextView) verify.findViewById(R.id.txtdisplay)).getText().toString());
        VerifyOTPActivityTest.done(verify, shop.member(MOBILE).otp);
        finishTasks();
        Intent toRegister = next(verify, RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        RegisterActivityTest.register(register, MOBILE, "Asha", "asha@example.com");
        finishTasks();
        next(register, MainActivity.class);
        next(launch(), MainActivity.class);
    }

    @Test
    public void verifyOtpRefusesAWrongCodeAndOpensRegistrationForANewMember() throws Exception
    {
        String otp = login();
        VerifyOTPActivity activity = VerifyOTPActivityTest.open(MOBILE);
        // Chooses a code that cannot equal the OTP, 111111 when the OTP happens to be 000000 and
        // 000000 otherwise; the shop answers 406 with Invalid OTP.
        VerifyOTPActivityTest.done(activity, otp.equals("000000") ? "111111" : "000000");
        finishTasks();
        assertEquals("Invalid OTP", VerifyOTPActivityTest.alert());
        VerifyOTPActivityTest.done(activity, otp);
        finishTasks();
        // A new member is not registered, so the correct code gets status 201 and the screen opens
        // registration.
        next(activity, RegisterActivity.class);
    }

    @Test
    public void verifyOtpLogsInARegisteredMember() throws Exception
    {
        String otp = login();
        shop.member(MOBILE).registered = true;
        VerifyOTPActivity activity = VerifyOTPActivityTest.open(MOBILE);
        // Blanks login_id after the screen has opened, so the later assert that it equals the
        // member's id shows the verify step stored it again.
        SharedPreferenceManager prefs = RegisterActivityTest.prefs("", MOBILE);
        VerifyOTPActivityTest.done(activity, otp);
        finishTasks();
        next(activity, MainActivity.class);
        prefs.connectDB();
        assertTrue(prefs.getBoolean("isLogin"));
        assertEquals(shop.member(MOBILE).loginId, prefs.getString("login_id"));
    }

    @Test
    public void resendSendsANewOtpThatVerifies() throws Exception
    {
        login();
        VerifyOTPActivity activity = VerifyOTPActivityTest.open(MOBILE);
        // Resend replaces the member's OTP, so the code read after finishTasks is the new one.
        activity.findViewById(R.id.txtresend).performClick();
        finishTasks();
        assertEquals("OTP sent Successfully.", ShadowToast.getTextOfLatestToast());
        VerifyOTPActivityTest.done(activity, shop.member(MOBILE).otp);
        finishTasks();
        next(activity, RegisterActivity.class);
        activity.findViewById(R.id.txtresend).performClick();
        finishTasks();
        // The OTP from the second resend is read after the server stops; done then cannot reach
        // the shop, and the test expects the screen's Error alert.
        shop.stop();
        VerifyOTPActivityTest.done(activity, shop.member(MOBILE).otp);
        finishTasks();
        assertEquals("Error", VerifyOTPActivityTest.alert());
    }

    @Test
    public void registerLogsInAndTheShopKeepsNameAndEmail() throws Exception
    {
        login();
        RegisterActivity activity = RegisterActivityTest.open(shop.member(MOBILE).loginId, MOBILE);
        RegisterActivityTest.register(activity, MOBILE, "Asha", "asha@example.com");
        finishTasks();
        // Expects the MainActivity intent to carry the number as mobileno, and the shop to hold
        // the name and email sent by registration.
        assertEquals(MOBILE, next(activity, MainActivity.class).getStringExtra("mobileno"));
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.connectDB();
        assertTrue(prefs.getBoolean("isLogin"));
        assertEquals("Asha", shop.member(MOBILE).name);
        assertEquals("asha@example.com", shop.member(MOBILE).email);
    }

    @Test
    public void anUnknownLoginIdShowsTheShopsError() throws Exception
    {
        // No login happens in this test and the server gives out ids from 100 upward, so login id
        // 999 matches no member; both resend and registration should show the 404 message.
        RegisterActivityTest.prefs("999", MOBILE);
        VerifyOTPActivity verify = VerifyOTPActivityTest.open(MOBILE);
        verify.findViewById(R.id.txtresend).performClick();
        finishTasks();
        assertEquals("No member has this login id.", VerifyOTPActivityTest.alert());
        // Cleared so that the next alert() reads the registration's dialog and not the one left by
        // resend.
        ShadowAlertDialog.reset();
        RegisterActivity register = RegisterActivityTest.open("999", MOBILE);
        RegisterActivityTest.register(register, MOBILE, "Asha", "asha@example.com");
        finishTasks();
        assertEquals("No member has this login id.", VerifyOTPActivityTest.alert());
    }
}

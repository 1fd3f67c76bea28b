/*
 * Checks the one-time code sent for a login and routes the user by the server's answer. onCreate
 * reads the login id from preferences and the mobile number from the launching intent. The done
 * button and the resend link each start their own task after a connectivity check. VerifyOTPAsync
 * posts the code through verifyOTPCall, and ResendAsync asks for a new code through Resend. Both
 * workers leave the first response line in the shared mResponce, which each task's onPostExecute
 * parses with Gson.
 */
package com.lanridor.dailynutree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanridor.dailynutree.views.MyEditView;
import com.lanridor.dailynutree.views.MyTextView;
import com.lanridor.dailynutree.views.MyTextViewBold;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VerifyOTPActivity extends BaseActivity implements View.OnClickListener
{
    private MyTextView txtdisplay;
    private MyTextView txtresend;
    private MyEditView edtverifyCode;
    private MyTextViewBold btnDone;
    /**
     * Not cancelable and shared by both tasks; each task shows it in onPreExecute and hides it in
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    private String mobileno;
    /**
     * Shared by verifyOTPCall and Resend; each clears it first, so a request that reads nothing
     * leaves null.
     */
    private String mResponce;
    public int counter;
    private String fcm_id;
    private String login_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        getSupportActionBar().hide();

        prefManager.connectDB();
        fcm_id=prefManager.getString("FCM_TOKEN");
        prefManager.closeDB();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.setCancelable(false);

        prefManager.connectDB();
        // The login id is read once here and sent with both the verify and the resend requests, so
        // a value stored after this screen opens is not used.
        login_id=prefManager.getString("login_id");
        prefManager.closeDB();

        // getStringExtra gives null if the launcher sent no "mobileno" extra.
        mobileno = getIntent().getStringExtra("mobileno");

        getIDS();

        // The number is only displayed after a fixed prefix; neither request sends it.
        txtdisplay.setText("+91"+mobileno);
    }

    private void getIDS()
    {
        txtdisplay = findViewById( R.id.txtdisplay );
        txtresend = findViewById( R.id.txtresend );
        txtresend.setOnClickListener(this);
        edtverifyCode = findViewById( R.id.edtverifyCode );
        btnDone = findViewById( R.id.btnDone );
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnDone:

                // Checks the raw text, so the code must be non-empty and at least 6 characters
                // long. For example, "12345" has length 5 and gets "Please enter Valid OTP";
                // longer codes pass to the network check.
                if(edtverifyCode.getText().toString().equals(""))
                {
                    CommonMethod.showAlert("Please enter OTP",this);
                    return;
                }
                else if(edtverifyCode.getText().toString().length()<6)
                {
                    CommonMethod.showAlert( "Please enter Valid OTP",this );
                    return;
                }
                else
                {
                    if (CommonMethod.isOnline(VerifyOTPActivity.this))
                    {
                        // The code text is captured here on the UI thread and handed to the task
                        // through its constructor.
                        new VerifyOTPAsync( edtverifyCode.getText().toString() ).execute();
                    }
                    else
                        {
                        CommonMethod.showAlert( getString( R.string.networkError_Message ),VerifyOTPActivity.this );
                    }
                }
                break;

            case R.id.txtresend:

                if(CommonMethod.isOnline(this))
                {
                    // Resend needs no input, so only connectivity is checked before the task
                    // starts.
                    new ResendAsync().execute();
                }
                else
                {
                    CommonMethod.showAlert( getString( R.string.networkError_Message ),VerifyOTPActivity.this );
                }

                break;
        }
    }

    private void showProgressDialog()
    {
        // No null check is needed, because onCreate builds pDialog before getIDS registers the
        // click listeners.
        pDialog.show();
    }

    private void hideProgressDialog()
    {
        // The isShowing guard skips dismiss when the dialog is not on screen.
        if (pDialog.isShowing())
        {
            pDialog.dismiss();
        }
    }

        /**
         * POSTs the stored login id with the entered code and keeps only the first line of the
         * reply. Returns that line, or null when nothing was read or an IOException was caught;
         * the task reads mResponce rather than this return value.
         */
        private String verifyOTPCall(String OTP)
        {
            Map<String, String> map = new HashMap<>();
            map.put("mobileapp_login_id",login_id);
            map.put("verification_code",OTP);
            mResponce = null;

            try {

                String url = "https://shop.example/api/secure/otp_verification";
                HttpUtility.sendPostRequest(url,map);
                System.out.println("otp_url: "+url+"?login_id="+login_id);
                String[] strResponse = HttpUtility.readMultipleLinesRespone();
                if (strResponse.length > 0)
                {
                    mResponce = strResponse[0];
                    System.out.println("verify_otp_response : " + mResponce);
                    return mResponce;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                System.out.println("verify_otp_exception: "+e.getMessage());
            }

            // Reached only when no line was read or the request threw; a successful read returns
            // above.
            HttpUtility.disconnect();
            return mResponce;
        }

    private class VerifyOTPAsync extends AsyncTask<String, Void, String>
    {

        VerificationResponseParser verifyOTPParser;
        private String OTP;

        public VerifyOTPAsync(String OTP)
        {
            this.OTP = OTP;
        }

        @Override
        protected String doInBackground(String... params)
        {
             // The return value is ignored; onPostExecute reads the mResponce written here.
             verifyOTPCall(OTP);
            return null;
        }

        /**
         * Updating UI before Background ask started
         */
        @Override
        protected void onPreExecute() {

            showProgressDialog();
        }

        /**
         * Updating UI by showing progress of data sending
         */
        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Updating UI after get data from server in background ask
         */
        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();

            Gson gson = new Gson();
            try
            {
                // A null result and malformed JSON both show the "Error" alert.
                verifyOTPParser = gson.fromJson(mResponce,VerificationResponseParser.class);

                if (verifyOTPParser!= null) {
                    // Routing by status: 200 logs the user in, 201 opens registration, 406 shows
                    // "Invalid OTP", and any other status just closes the dialog with no message.
                    if (verifyOTPParser.status == 200) {

                        prefManager.connectDB();
                        prefManager.setBoolean("isLogin",true);
                        // Replaces the stored login id with the one in the response data, so later
                        // screens use the server's value.
                        prefManager.setString("login_id", verifyOTPParser.data.mobileapp_login_id);
                        prefManager.closeDB();

                        Intent intent = new Intent(VerifyOTPActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    else if(verifyOTPParser.status==201)
                    {
                        // No extras are passed, because RegisterActivity reads the phone number
                        // and login id from preferences.
                        Intent intent = new Intent(VerifyOTPActivity.this, RegisterActivity.class);
                       startActivity(intent);
                        // finish() removes this screen so Back from registration does not return
                        // to code entry.
                        finish();

                    }
                    else if (verifyOTPParser.status == 406)
                    {

                        CommonMethod.showAlert( "Invalid OTP", VerifyOTPActivity.this );
                    }
                }

                else
                    {

                    CommonMethod.showAlert("Error", VerifyOTPActivity.this);
                }
            }
            catch (JsonSyntaxException e)
            {
                System.out.println("Exception_verify_otp: "+e.getMessage());
                e.printStackTrace();
                CommonMethod.showAlert("Error", VerifyOTPActivity.this);
            }
        }

    }

           // Resend api call

        public String Resend() {
            mResponce = null;
            try
            {
                // A GET request with the login id in the query string; unlike verification, no
                // code is sent.
                String url = "https://shop.example/api/secure/resend_otp?mobileapp_login_id=" + login_id;
                HttpUtility.sendGetRequest(url);
                String[] strResponse = HttpUtility.readMultipleLinesRespone();
                if (strResponse.length > 0)
                {
                    mResponce = strResponse[0];

                    System.out.println("login_response" + mResponce);
                    return mResponce;
                }
            } catch (IOException e)
            {

                System.out.println("error_login" + e.getMessage());

            }
            HttpUtility.disconnect();
            return mResponce;
        }

            private class ResendAsync extends AsyncTask<String, Void, String> {

                /**
                 * The reply is read as LoginResponseParser, and only its status and error_msg are
                 * used.
                 */
                private  LoginResponseParser loginResponseParser;

                @Override
                protected String doInBackground(String... params) {

                    Resend();
                    return null;
                }

                /**
                 * Updating UI before Background ask started
                 */
                @Override
                protected void onPreExecute() {

                    showProgressDialog();
                }

                /**
                 * Updating UI by showing progress of data sending
                 */
                @Override
                protected void onProgressUpdate(Void... values) {

                }

                @Override
                protected void onPostExecute(String s) {
                    hideProgressDialog();

                    Gson gson = new Gson();
                    try
                    {
                        // A null mResponce gives a null parser, and malformed JSON is caught; both
                        // lead to the network-error alert below.
                        loginResponseParser= gson.fromJson(mResponce, LoginResponseParser.class);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();

                    }
                    if (loginResponseParser != null)
                    {
                        // A 200 status only confirms with a toast and leaves the user on this
                        // screen to enter the new code; other statuses show the server's
                        // error_msg.
                        if (loginResponseParser.status == 200)
                        {
                            Toast.makeText(VerifyOTPActivity.this, "OTP sent Successfully.", Toast.LENGTH_LONG).show();

                        }
                        else
                        {
                            CommonMethod.showAlert(loginResponseParser.error_msg, VerifyOTPActivity.this);
                        }
                    }
                    else
                    {
                        CommonMethod.showAlert( getString( R.string.networkError_Message ),VerifyOTPActivity.this );

                    }

                }
            }

}

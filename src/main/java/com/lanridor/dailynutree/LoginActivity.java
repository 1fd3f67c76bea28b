/*
 * Start screen that reads the stored isLogin flag and, when it is unset, takes a mobile number,
 * checks it locally and posts it to the shop's login API on an AsyncTask. The background step
 * leaves the raw first response line in mResponce, and onPostExecute on the main thread parses it
 * with Gson into LoginResponseParser. A 200 status stores login_id and mobile_no in preferences
 * and opens VerifyOTPActivity with the number as the mobileno extra. Any other status shows the
 * shop's error_msg, and a missing or unparsable answer shows the network error.
 */
package com.lanridor.dailynutree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanridor.dailynutree.views.MyTextViewBold;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Start screen: asks the shop for an OTP for the mobile number and opens the OTP screen; a user
 * who is already logged in goes straight to MainActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private EditText edtPhone;
    private MyTextViewBold btnLogin;
    private ProgressDialog pDialog;
    private String mobileno;
    private String mResponce;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        prefManager.connectDB();
        boolean isLogin = prefManager.getBoolean("isLogin");
        prefManager.closeDB();
        // Returning before setContentView means this instance never builds its views or dialog; it
        // is finished at once.
        if (isLogin)
        {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // Not cancelable, so the user cannot touch the screen until onPostExecute dismisses it.
        pDialog.setCancelable(false);

        edtPhone = findViewById( R.id.edtPhone );
        btnLogin = findViewById( R.id.btnLogin );
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        mobileno = edtPhone.getText().toString().trim();
        // Only the length of the trimmed text is checked: a blank entry fails the first test, and
        // "98765", at five characters, fails the second.
        if (mobileno.length() == 0)
        {
            Toast.makeText(this,"Please enter Mobile Number.",Toast.LENGTH_LONG).show();
        }
        else if (mobileno.length() < 10)
        {
            Toast.makeText(this,"Please enter valid Mobile Number.",Toast.LENGTH_LONG).show();
        }
        else if (CommonMethod.isOnline(LoginActivity.this))
        {
            new LoginAsynch().execute();
        }
        else
        {
            CommonMethod.showAlert( getString( R.string.networkError_Message ),LoginActivity.this );
        }
    }

    /**
     * Runs on the AsyncTask's background thread. Setting mResponce to null first means an
     * IOException or an empty response leaves null, which onPostExecute reports as a network
     * error; only the first response line is kept.
     */
    public String Login()
    {
        mResponce = null;
        try
        {
            Map<String, String> param = new HashMap<>();
            param.put("mobile_no", mobileno);
            String url="https://shop.example/api/secure/login";
            HttpUtility.sendPostRequest(url,param);

            String[]strResponse=HttpUtility.readMultipleLinesRespone();
            if(strResponse.length>0)
            {
                mResponce = strResponse[0];

                System.out.println("login_response"+mResponce);
                return mResponce;
            }
        }
        catch (IOException e)
        {
            System.out.println("error_login"+e.getMessage());
        }
        HttpUtility.disconnect();
        return mResponce;
    }

    private class LoginAsynch extends AsyncTask<String, Void, String> {

        private  LoginResponseParser loginResponseParser;

        @Override
        protected String doInBackground(String... params) {

            // The result is passed through the mResponce field, not the return value; AsyncTask
            // makes what doInBackground wrote visible to onPostExecute.
            Login();
            return null;
        }

        @Override
        protected void onPreExecute() {

            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            pDialog.dismiss();
            Gson gson = new Gson();
            try {
                loginResponseParser = gson.fromJson(mResponce, LoginResponseParser.class);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();

            }
            // Null covers both a JsonSyntaxException and a null mResponce, for which Gson returns
            // null.
            if (loginResponseParser!= null)
            {
                if (loginResponseParser.status == 200)
                {
                    prefManager.connectDB();
                    prefManager.setString("login_id", loginResponseParser.data.mobileapp_login_id);
                    prefManager.setString("mobile_no", mobileno);
                    prefManager.closeDB();

                    Intent intent = new Intent(LoginActivity.this, VerifyOTPActivity.class);
                    intent.putExtra("mobileno", mobileno);
                    startActivity(intent);
                    finish();
                } else {
                    CommonMethod.showAlert(loginResponseParser.error_msg, LoginActivity.this);
                }
            }
            else
            {
                CommonMethod.showAlert( getString( R.string.networkError_Message ),LoginActivity.this );
            }
        }
    }
}

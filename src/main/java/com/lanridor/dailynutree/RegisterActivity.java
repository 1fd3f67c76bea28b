/*
 * Collects a name and email for an account whose login id and mobile number are already in
 * preferences, posts them to the registration endpoint, and opens MainActivity on success.
 * onCreate fills the phone field from preferences. A button click runs checkValidation, then the
 * connectivity check, then RegisterAsynch. The task shows the progress dialog and calls Register()
 * on a worker thread, which leaves the first response line in mResponce. onPostExecute parses that
 * field with Gson into RegisterResponseParser and either navigates or shows an alert.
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{

    private EditText edtPhone;
    private EditText edtName;
    private EditText edtEmail;
    private MyTextViewBold btnRegister;
    /**
     * Built once in onCreate and not cancelable, so the user cannot dismiss it while a request
     * runs; the task's pre and post steps show and hide it.
     */
    private ProgressDialog pDialog;
    private String mobileno;
    /**
     * Raw first response line, written by Register() on the worker thread and parsed in
     * onPostExecute; Register() clears it first, so a failed request leaves null.
     */
    private String mResponce;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getSupportActionBar().hide();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.setCancelable(false);

        getIDS();

        // prefManager is inherited from BaseActivity; each read is wrapped in connectDB and
        // closeDB because the manager has no preferences loaded until connectDB runs.
        prefManager.connectDB();
        String mob=prefManager.getString("mobile_no");
        prefManager.closeDB();
        // getString returns an empty string for a missing key, so a user with no stored number
        // sees an empty field.
        edtPhone.setText(""+mob);
    }


    private void getIDS()
    {
        edtPhone = findViewById( R.id.edtPhone );
        edtName = findViewById( R.id.edtName );
        edtEmail = findViewById( R.id.edtEmail );
        btnRegister = findViewById( R.id.btnRegister );
        btnRegister.setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnRegister:

                // Only the first failing check shows a toast, and nothing is sent until every
                // check passes.
                if(checkValidation()){

                    mobileno = edtPhone.getText().toString();
                    // Checked on the UI thread before the task starts, so an offline device gets
                    // the alert and never sees the progress dialog.
                    if ( CommonMethod.isOnline( RegisterActivity.this ))
                    {
                        // A new task is created per click, since an AsyncTask instance can only be
                        // executed once.
                        new RegisterAsynch().execute();
                    }
                    else
                        {
                        CommonMethod.showAlert( getString( R.string.networkError_Message ),RegisterActivity.this );

                    }

                }

                break;
        }
    }

    /**
     * Tests in order: phone present, phone at least 10 characters after trimming, name non-empty,
     * email non-empty, and email accepted by CommonMethod.isEmailValid; it returns true only if
     * all pass. For example, a phone of " 98765 " trims to length 5 and gets the "valid Mobile
     * Number" toast.
     */
    private boolean checkValidation()
    {
        if (edtPhone.getText().toString().trim().length() == 0)
        {
            Toast.makeText(this,"Please enter Mobile Number.",Toast.LENGTH_LONG).show();
            return false;
        }
        else if (edtPhone.getText().toString().trim().length() < 10)
        {
            Toast.makeText(this,"Please enter valid Mobile Number.",Toast.LENGTH_LONG).show();
            return false;
        }
        else if(edtName.getText().toString().equalsIgnoreCase(""))
        {
            Toast.makeText(this,"Please enter name.",Toast.LENGTH_LONG).show();
            return false;
        }

        else if(edtEmail.getText().toString().equalsIgnoreCase(""))
        {
            Toast.makeText(this,"Please enter email id.",Toast.LENGTH_LONG).show();
            return false;
        }

        else if (!CommonMethod.isEmailValid(edtEmail.getText().toString()))
        {
            Toast.makeText(this,"Please enter valid email id.",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;

    }



        /**
         * Runs on the background thread; reads the field texts from there and returns the first
         * response line, or null if nothing was read.
         */
        public String Register()
        {
            mResponce = null;
            try
            {
                // The login id and mobile number sent come from preferences, not from the form;
                // the phone field's text is only passed on to MainActivity after success.
                prefManager.connectDB();
                String login_id = prefManager.getString( "login_id" );
                String mob_no = prefManager.getString( "mobile_no" );
                prefManager.closeDB();

                Map<String, String> param = new HashMap<>();
                param.put("mobileapp_login_id", login_id);
                param.put("name", edtName.getText().toString());
                param.put("mobile_no", mob_no);
                param.put("email_id", edtEmail.getText().toString());
                String url="https://shop.example/api/secure/registration";
                HttpUtility.sendPostRequest(url,param);

                String[]strResponse=HttpUtility.readMultipleLinesRespone();
                // An empty response leaves mResponce null, so onPostExecute shows the network
                // error.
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
            // Reached only when no line was read or the request threw; a successful read returns
            // above.
            HttpUtility.disconnect();
            return mResponce;
        }

        /**
         * Its result type goes unused: doInBackground returns null and onPostExecute reads
         * mResponce instead of its argument.
         */
        private class RegisterAsynch extends AsyncTask<String, Void, String> {

            private  RegisterResponseParser registerResponseParser;

            @Override
            protected String doInBackground(String... params) {

                // The return value is ignored; Register() leaves the reply in mResponce for
                // onPostExecute.
                Register();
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
                try {
                    // A null mResponce makes fromJson return null, and malformed JSON is caught,
                    // leaving the parser null; both cases reach the network-error alert below.
                    registerResponseParser = gson.fromJson(mResponce, RegisterResponseParser.class);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                }
                if (registerResponseParser!= null)
                {
                    // Any status other than 200 shows the server's error_msg as the alert text.
                    if (registerResponseParser.status == 200)
                    {
                        prefManager.connectDB();
                        // The login flag is staged and then committed by closeDB before
                        // navigation, so MainActivity sees it.
                        prefManager.setBoolean("isLogin",true);
                        prefManager.closeDB();

                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("mobileno",edtPhone.getText().toString());
                        startActivity(intent);
                        // finish() removes this screen so Back does not return to the registration
                        // form.
                        finish();
                    } else {
                        CommonMethod.showAlert(registerResponseParser.error_msg, RegisterActivity.this);
                    }
                }
                else
                {
                    CommonMethod.showAlert( getString( R.string.networkError_Message ),RegisterActivity.this );

                }

            }

        }
    private void showProgressDialog()
    {
        if (pDialog != null)
        {
            pDialog.show();
        }
    }

    /**
     *
     * Method to hide the progress dialog on running task complete
     */
    private void hideProgressDialog()
    {
        // The null check lets this run safely even if the dialog was never built.
        if (pDialog != null)
        {
            pDialog.dismiss();
        }
    }
}

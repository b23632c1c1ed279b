/*
 * Runs the first step of a password reset. It checks that the email field is not empty, posts the
 * email with Mode "CheckExist" to the UserLogin endpoint, and reads the JSON reply. When the
 * reply's status is "200", it opens Forget_pwdotp one second later, passing the returned OTP and
 * the email as extras. A single progress dialog, created in getref, is shown before the request
 * and dismissed in each overridden callback.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.renrenor.keepdiving.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgetpwdcheckemail extends AppCompatActivity {
    private LinearLayout card_confirm;
    private TextInputEditText text_email;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_email);
        // getref must run after setContentView, because findViewById only finds views once the
        // layout has been inflated.
        getref();
    }
    private void getref() {
        text_email = findViewById(R.id.text_email);
        card_confirm = findViewById(R.id.card_confirm);
        progressDialog = new ProgressDialog(Forgetpwdcheckemail.this);
        card_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, so input made only of spaces passes
                // and is sent as it is.
                if(text_email.getText().toString().equals("")){
                    text_email.setError("Requires fields");
                    text_email.requestFocus();
                }else {
                    checkemail();
                }
            }
        });

    }

    private void checkemail() {
        progressDialog.setMessage("Please wait...");
        // Because the dialog cannot be cancelled, only the response callbacks can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "CheckExist");
        params.put("Email", text_email.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service.example/api/UserLogin", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response carries the OTP, so only the status code is logged
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                try {
                    // The reply is reparsed from its string form, and a missing key makes
                    // getString throw into the catch below.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(statusCode));
                    // The status field in the body is compared as text, separate from the HTTP
                    // statusCode.
                    if (jsonObject.getString("status").equals("200")) {
                        JSONObject objects= jsonObject.getJSONObject("data");
                        final String otp = objects.getString("OTP");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Forgetpwdcheckemail.this, Forget_pwdotp.class);
                                intent.putExtra("OTP",otp);
                                // The email is read from the field when the delayed task runs, so
                                // an edit made within that second is what gets passed on.
                                intent.putExtra("Emailid",text_email.getText().toString());
                                startActivity(intent);
                            }
                        }, 1000);

                    }else{
                        // If status_message is absent, getString throws and the generic toast is
                        // shown instead.
                        Toast.makeText(Forgetpwdcheckemail.this, jsonObject.getString("status_message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Forgetpwdcheckemail.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Forgetpwdcheckemail.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Turns the JSON error body into text ("null" when there is none) and delegates,
                // so both failure overloads share the same dismiss-and-toast path.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
}

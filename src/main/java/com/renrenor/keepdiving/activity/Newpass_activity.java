/*
 * Sets a new password for the account whose email arrives in the "Emailid" Intent extra. Two
 * fields take the password and its confirmation, each with an eye icon that toggles plain or
 * masked text. Submitting checks that both are filled and equal, then posts Mode UpdatePassword
 * with the password and email while a progress dialog blocks the screen. A reply with status 200
 * opens the sign-in screen one second later. Any other status shows the server's status_message,
 * and HTTP or network failures show a generic toast.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class Newpass_activity extends AppCompatActivity {
    private TextInputEditText new_passed,confirm_passed;
    private ImageView img_visibility,img_visibilityconfirm;
    private LinearLayout card_submit;
    /**
     * true means the text is shown plainly and false means masked. Since it starts true, the first
     * tap on the icon masks the field.
     */
    private Boolean pass_visibility;
    private Boolean pass_vis_confirm;
    ProgressDialog progressDialog;
    private String email_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_pass);
        new_passed=findViewById(R.id.new_passed);
        confirm_passed=findViewById(R.id.confirm_passed);
        card_submit=findViewById(R.id.card_submit);
        img_visibility=findViewById(R.id.img_visibility);
        img_visibilityconfirm=findViewById(R.id.img_visibilityconfirm);
        email_id=getIntent().getStringExtra("Emailid");
        progressDialog = new ProgressDialog(this);
        pass_visibility = true;
        pass_vis_confirm=true;
        // Flips the flag first, then checkBoolean applies the matching icon and transformation.
        // The confirm field has its own flag and toggles independently.
        img_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pass_visibility){
                    pass_visibility=false;
                    checkBoolean();

                }else{
                    pass_visibility=true;
                    checkBoolean();

                }
            }
        });
        img_visibilityconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pass_vis_confirm){
                    pass_vis_confirm=false;
                    checkBooleanconfirm();

                }else{
                    pass_vis_confirm=true;
                    checkBooleanconfirm();

                }
            }
        });
        card_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected, and spaces count as text. The checks
                // run in order, so only the first failing field gets the error and focus.
                if (new_passed.getText().toString().equals("")) {
                    new_passed.setError("Require fields");
                    new_passed.requestFocus();

                } else if (confirm_passed.getText().toString().equals("")) {
                    confirm_passed.setError("Require fields");
                    confirm_passed.requestFocus();
                } else {
                    // The comparison is exact, case and spaces included. The request is sent only
                    // when both strings match.
                    if (!new_passed.getText().toString().equals(confirm_passed.getText().toString())) {
                        Toast.makeText(Newpass_activity.this, "Password doesn't match", Toast.LENGTH_LONG).show();
                    } else {
                       updatepwd();

                    }
                }
            }
        });


    }
    public void checkBoolean(){
        if(pass_visibility){
            img_visibility.setImageDrawable(getResources().getDrawable(R.drawable.eye));
            // HideReturnsTransformationMethod shows the characters as typed, undoing the dot
            // masking.
            new_passed.setTransformationMethod(new HideReturnsTransformationMethod());
        }else{
            img_visibility.setImageDrawable(getResources().getDrawable(R.drawable.invisible));
            new_passed.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
    public void checkBooleanconfirm(){
        if(pass_vis_confirm){
            img_visibilityconfirm.setImageDrawable(getResources().getDrawable(R.drawable.eye));
            confirm_passed.setTransformationMethod(new HideReturnsTransformationMethod());
        }else{
            img_visibilityconfirm.setImageDrawable(getResources().getDrawable(R.drawable.invisible));
            confirm_passed.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
    /**
     * The dialog can't be cancelled by the user. Each response callback below dismisses it, so it
     * stays until the server answers or the request fails.
     */
    private void updatepwd() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode", "UpdatePassword");
        requestParams.put("Password", new_passed.getText().toString());
        requestParams.put("Email", email_id);
        AsyncHttpClient client = new AsyncHttpClient();
                 client.post("https://demo.example/api/UserLogin", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg", "" + response);
                progressDialog.dismiss();
                try {
                    // Re-parses the response text into a separate JSONObject, and every read below
                    // uses that copy.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd",String.valueOf(response));
                    // getString coerces its value, so a status sent as the number 200 or as the
                    // string "200" both match.
                    if (jsonObject.getString("status").equals("200")) {
                        // The returned object is unused. If data is missing or not an object, a
                        // JSONException is thrown, which skips navigation and only prints the
                        // stack trace.
                        jsonObject.getJSONObject("data");
                        // Starts Activity_signin after one second. This activity is not finished,
                        // so it stays beneath in the back stack.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent mainIntent = new Intent(Newpass_activity.this, Activity_signin.class);
                                startActivity(mainIntent);
                            }
                        }, 1000);
                    } else {

                        Toast.makeText(Newpass_activity.this,jsonObject.getString("status_message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Newpass_activity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards to the string variant, so both kinds of failure dismiss the dialog and
                // show the same toast. A null errorResponse becomes the text "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

}

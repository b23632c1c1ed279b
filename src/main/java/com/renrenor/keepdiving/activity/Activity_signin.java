/*
 * Signs a user in with email and password against the backend. On success it stores the returned
 * profile in preferences, registers the device's Firebase instance token and opens MainActivity.
 * getref binds views and listeners and starts the asynchronous token fetch whose result lands in
 * the token field. Tapping card_signin runs onClick's checks, then userlogging posts the
 * credentials; a 200 reply saves the profile and, one second later, calls updatetoken and moves
 * on. The eye icon toggles password masking through pass_visibility and checkBoolean, and links
 * lead to the sign-up and forgot-password screens.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renrenor.keepdiving.Apiinterface;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.model.RetrofitClient;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_signin extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    LinearLayout card_signin;
    private TextInputEditText text_email, text_password;
    LinearLayout signinll;
    ProgressDialog progressDialog;
    Apiinterface apiinterface;
    Prefmanager prefManager;
    private TextView forget_pwdtv;
    private ImageView img_visibility, google_sigin;
    /**
     * True means the password is shown as plain text with the eye icon; it starts true, but
     * checkBoolean only runs on the first tap, so until then the layout decides the look.
     */
    private Boolean pass_visibility;
    GoogleSignInAccount account;
    private static final int RC_SIGN_IN = 1;
    private GoogleApiClient googleApiClient;
    /**
     * Filled asynchronously by the instance-ID task in getref; it stays unset if that task fails
     * or has not finished when updatetoken reads it.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getref();
    }

    public void getref() {
        text_email = findViewById(R.id.text_email);
        text_password = findViewById(R.id.text_password);
        card_signin = findViewById(R.id.card_signin);
        signinll = findViewById(R.id.signinll);
        google_sigin = findViewById(R.id.google_sigin);
        img_visibility = findViewById(R.id.img_visibility);
        forget_pwdtv = findViewById(R.id.forget_pwdtv);
        pass_visibility = true;
        forget_pwdtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_signin.this, Forgetpwdcheckemail.class);
                startActivity(intent);
            }
        });
        img_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and then redraws, so the first tap from the initial true
                // masks the password.
                if (pass_visibility) {
                    pass_visibility = false;
                    checkBoolean();
                } else {
                    pass_visibility = true;
                    checkBoolean();
                }
            }
        });
        // Started early so the token can be ready before a login reply arrives; the listener runs
        // on completion and only writes the field.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        token = task.getResult().getToken();
                    }
                });
        apiinterface = RetrofitClient.getRetrofit().create(Apiinterface.class);
        progressDialog = new ProgressDialog(this);
        prefManager = new Prefmanager(this);
        signinll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_signin.this, Activity_signup.class);
                startActivity(intent);
            }
        });
        // The activity itself handles this click, so onClick below must keep a case for
        // card_signin.
        card_signin.setOnClickListener(this);

    }

    public void checkBoolean() {
        if (pass_visibility) {
            // HideReturnsTransformationMethod shows characters as typed;
            // PasswordTransformationMethod in the other branch masks them.
            img_visibility.setImageDrawable(getResources().getDrawable(R.drawable.eye));
            text_password.setTransformationMethod(new HideReturnsTransformationMethod());
        } else {
            img_visibility.setImageDrawable(getResources().getDrawable(R.drawable.invisible));
            text_password.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty email, empty password, then email format. The first failure
        // marks that field, focuses it and stops without a request.
        switch (v.getId()) {
            case R.id.card_signin:
                if (text_email.getText().toString().equals("")) {
                    text_email.setError("Require Fields");
                    text_email.requestFocus();
                    return;
                }
                if (text_password.getText().toString().equals("")) {
                    text_password.setError("Require fields");
                    text_password.requestFocus();
                    return;
                }
                if (!isEmailValid(text_email.getText().toString())) {
                    text_email.setError("Invalid Email");
                    text_email.requestFocus();
                    return;
                } else {
                    userlogging();
                }
                break;
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private void userlogging() {
        progressDialog.setMessage("Please wait...");
        // Not cancellable, so the back key cannot hide it while the login request is outstanding.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Email", text_email.getText().toString());
        params.put("Password",text_password.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://backend.example/api/UserLogin", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg", response + "");
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    // Only a status that reads 200 counts as success; other replies show the
                    // server's status_message instead.
                    if (jsonObject.getString("status").equals("200")) {
                        Toast.makeText(Activity_signin.this, "You have succesfully login", Toast.LENGTH_SHORT).show();

                            // Every profile key is read with getString, so a missing one throws
                            // before the remaining keys are stored and the handler falls to the
                            // catch, skipping navigation.
                            JSONObject userdata = jsonObject.getJSONObject("data");
                            prefManager.setID(userdata.getString("ID"));
                            prefManager.setName(userdata.getString("Name"));
                            prefManager.setEmail(userdata.getString("Email"));
                            prefManager.setMobile(userdata.getString("Mobile"));
                            prefManager.setAddress(userdata.getString("Address"));
                            prefManager.setGender(userdata.getString("Gender"));
                            prefManager.setDOB(userdata.getString("DOB"));
                            prefManager.setProfilePic(userdata.getString("ProfilePic"));
                            // The one-second delay lets the success toast appear before the screen
                            // changes. updatetoken needs the ID stored just above, and finish
                            // removes sign-in from the back stack.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updatetoken();
                                    Intent intent = new Intent(Activity_signin.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1000);

                } else {
                        Toast.makeText(Activity_signin.this, jsonObject.getString("status_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", statusCode + "");
                progressDialog.dismiss();
                Toast.makeText(Activity_signin.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            // A JSON error body is forwarded to the String overload so both failure shapes log,
            // dismiss and toast alike.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
    private void updatetoken() {
        RequestParams params = new RequestParams();
        params.put("UserID",prefManager.getID());
        params.put("Token",token);
        // Sent as the string 0 alongside the user ID and instance token.
        params.put("IsIOS","0");
        Log.d("nddff",prefManager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://backend.example/api/UpdateToken", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg", response + "");
                // Closes the shared dialog again, though userlogging already dismissed it when the
                // login reply arrived.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dfsgfddfss", String.valueOf(response));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", statusCode + "");
                progressDialog.dismiss();
                Toast.makeText(Activity_signin.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }
        });
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}

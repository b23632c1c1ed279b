/*
 * Registers a new account from name, email and password, posting them to the backend once local
 * checks pass. getref binds the fields and wires two independent show/hide toggles, one per
 * password field. It also installs the sign-up click handler, which validates input in a fixed
 * order before calling usersignup. usersignup sends the request asynchronously behind a
 * non-cancellable progress dialog. On a 200 status it shows the server message and opens
 * Activity_signin; any other status only shows the message.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_signup extends AppCompatActivity {

    private LinearLayout card_signup,signin_ll;
    private TextInputEditText text_email, text_password,text_cnfpassword,text_name;
    ProgressDialog progressDialog;
    /**
     * Flags for the password and confirm fields, toggled separately; true means plain text with
     * the eye icon.
     */
    private Boolean pass_visibility, pass_vis_confirm;
    private ImageView img_visibility,img_visibilitycn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getref();
    }
    public void getref() {
        text_email = findViewById(R.id.text_email);
        text_password = findViewById(R.id.text_password);
        text_cnfpassword = findViewById(R.id.text_cnfpassword);
        card_signup = findViewById(R.id.card_signup);
        signin_ll = findViewById(R.id.signin_ll);
        text_name = findViewById(R.id.text_name);
        img_visibility = findViewById(R.id.img_visibility);
        img_visibilitycn = findViewById(R.id.img_visibilitycn);
        pass_visibility = true;
        pass_vis_confirm = true;
        // Each tap flips the flag then redraws through checkBoolean, so the first tap from true
        // masks the password.
        img_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass_visibility) {
                    pass_visibility = false;
                    checkBoolean();
                } else {
                    pass_visibility = true;
                    checkBoolean();
                }
            }
        });
        // Same toggle for the confirm field, using its own flag so the two fields can differ.
        img_visibilitycn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass_vis_confirm) {
                    pass_vis_confirm = false;
                    checkBooleanconfirm();
                } else {
                    pass_vis_confirm = true;
                    checkBooleanconfirm();
                }
            }
        });
        progressDialog = new ProgressDialog(this);
        signin_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_signup.this, Activity_signin.class);
                startActivity(intent);
            }
        });
        card_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness checks stop at the first blank field, marking and focusing it; the
                // order is email, name, password, confirm, then name again.
                if (text_email.getText().toString().equals("")) {
                    text_email.setError("Require field");
                    text_email.requestFocus();
                    return;
                }
                if (text_name.getText().toString().equals("")) {
                    text_name.setError("Require field");
                    text_name.requestFocus();
                    return;
                }
                if (text_password.getText().toString().equals("")) {
                    text_password.setError("Require field");
                    text_password.requestFocus();
                    return;
                }
                if (text_cnfpassword.getText().toString().equals("")) {
                    text_cnfpassword.setError("Require field");
                    text_cnfpassword.requestFocus();
                    return;
                }
                if (text_name.getText().toString().equals("")) {
                    text_name.setError("Require field");
                    text_name.requestFocus();
                    return;
                }
                // Format is checked only after all fields are filled; the rule is the same pattern
                // as on the sign-in screen.
                if (!isEmailValid(text_email.getText().toString())) {
                    text_email.setError("Invalid Email");
                    text_email.requestFocus();
                    return;
                } else {
                    // Length counts characters of any kind, so abc12 (5) is rejected and abc123
                    // (6) passes. Length is checked before the match, so a short mismatched pair
                    // only reports the length.
                    if (text_password.getText().toString().length() < 6 ) {
                        Toast.makeText(Activity_signup.this, "Please enter password minimum 6 digits", Toast.LENGTH_LONG).show();
                    }
                    else if(!text_password.getText().toString().equals(text_cnfpassword.getText().toString()))
                    {
                        Toast.makeText(Activity_signup.this, "Password doesn't match", Toast.LENGTH_LONG).show();

                    }
                    else {
                        // Reached only when every check above passes.
                        usersignup();
                    }
                }
            }
        });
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
    /**
     * Plain text with the eye icon when the flag is true, masked with the invisible drawable
     * otherwise.
     */
    public void checkBoolean() {
        if (pass_visibility) {
            img_visibility.setImageDrawable(getResources().getDrawable(R.drawable.eye));
            text_password.setTransformationMethod(new HideReturnsTransformationMethod());
        }
        else {
            img_visibility.setImageDrawable(getResources().getDrawable(R.drawable.invisible));
            text_password.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
    /**
     * Mirror of checkBoolean for the confirm field, driven by pass_vis_confirm.
     */
    public void checkBooleanconfirm() {
        if (pass_vis_confirm) {
            img_visibilitycn.setImageDrawable(getResources().getDrawable(R.drawable.eye));
            text_cnfpassword.setTransformationMethod(new HideReturnsTransformationMethod());
        }
        else {
            img_visibilitycn.setImageDrawable(getResources().getDrawable(R.drawable.invisible));
            text_cnfpassword.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
    private void usersignup() {
        progressDialog.setMessage("Please wait...");
        // Not cancellable, so the dialog stays until one of the callbacks below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The Mode value AddNew is sent with the three entered fields; the confirm field is not
        // sent.
        params.put("Mode", "AddNew");
        params.put("Name", text_name.getText().toString());
        params.put("Email", text_email.getText().toString());
        params.put("Password",text_password.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://backend.example/api/ManageCitizen", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("ggd", response + "");
                progressDialog.dismiss();
                try {
                    // Parses the reply text again; a missing status or status_message throws,
                    // which is only printed after the dialog is already closed.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    if (jsonObject.getString("status").equals("200"))
                    {
                        Toast.makeText(Activity_signup.this, jsonObject.getString("status_message"), Toast.LENGTH_LONG).show();
                        // Opens sign-in on top without finishing this activity, so back returns to
                        // the filled form.
                        Intent intent = new Intent(Activity_signup.this, Activity_signin.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(Activity_signup.this, jsonObject.getString("status_message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", statusCode + "");
                progressDialog.dismiss();
                Toast.makeText(Activity_signup.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            // A JSON error body is forwarded to the String overload so both failure shapes log,
            // dismiss and toast alike.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

}

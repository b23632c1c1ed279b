/*
 * Checks a four-digit code, typed one digit per field, against the code passed in the "OTP" extra.
 * On a match it opens Newpass_activity and passes the "Emailid" extra along. Each field's watcher
 * copies that field's text into its own string and moves focus on once the field holds one
 * character, so typing flows from the first box to the fourth. A second back press within two
 * seconds of the first is needed to leave the screen.
 */
package com.renrenor.keepdiving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.renrenor.keepdiving.R;

public class Forget_pwdotp extends AppCompatActivity {

    /**
     * Each field is meant to hold one digit. The layout, not this code, limits how many characters
     * a field takes.
     */
    private TextInputEditText text_num1,text_num2,text_num3,text_num4;
    private LinearLayout card_confirm;
    /**
     * sNum1 to sNum4 stay null until their field first changes. otp and email come from the
     * starting intent.
     */
    private String sNum1,sNum2,sNum3,sNum4,otp,inputOTP,email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_otp);

        text_num1 = findViewById(R.id.text_num1);
        text_num2 = findViewById(R.id.text_num2);
        text_num3 = findViewById(R.id.text_num3);
        text_num4 = findViewById(R.id.text_num4);

        card_confirm = findViewById(R.id.card_confirm);
        otp=getIntent().getStringExtra("OTP");
        email=getIntent().getStringExtra("Emailid");

        card_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A field that was never edited adds the text "null". For example, digits 1, 2 and
                // 4 with the third box untouched give "12null4", which never matches a four-digit
                // code.
                inputOTP=sNum1+sNum2+sNum3+sNum4;
               // The comparison is exact text equality, so the passed code must be digits only,
               // with no spaces or padding.
               if(otp.equals(inputOTP)){
                   Intent i=new Intent(Forget_pwdotp.this,Newpass_activity.class);
                   i.putExtra("Emailid",email);
                   startActivity(i);
               }
               else {
                   Toast.makeText(Forget_pwdotp.this,"Invalid otp!!",Toast.LENGTH_LONG).show();
               }
            }
        });

        text_num1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sNum1 = text_num1.getText().toString();
                // Focus moves forward only when the field holds exactly one character. Clearing a
                // field does not move focus back.
                if (sNum1.length() == 1)     // move on to the next digit
                {
                    text_num2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        text_num2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sNum2 = text_num2.getText().toString();
                if (sNum2.length() == 1)     // move on to the next digit
                {
                    text_num3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        text_num3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sNum3 = text_num3.getText().toString();
                if (sNum3.length() == 1)     // move on to the next digit
                {
                    text_num4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        text_num4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last field has no next field, so its watcher only records the value.
                // Confirming stays a separate tap.
                sNum4 = text_num4.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Set on the first back press and cleared by a runnable posted 2000 ms later, which defines
     * the window for a second press.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        // A second press inside the window falls through to the normal back behaviour and closes
        // the screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}

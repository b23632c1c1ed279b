/*
 * Shows a splash layout for three seconds, then routes the user by the name stored in Prefmanager.
 * An empty stored name opens the sign-in screen, and any other value opens MainActivity. In both
 * cases the splash finishes itself.
 */
package com.renrenor.keepdiving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;

public class Splash extends AppCompatActivity {
    Prefmanager prefmanager;

    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefmanager = new Prefmanager(Splash.this);

        // The settings client is obtained here, but nothing further in onCreate uses it.
        mSettingsClient = LocationServices.getSettingsClient(this);

        // The Handler posts to the main thread after 3 * 1000 = 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A name equal to the empty string counts as not signed in.
                if (prefmanager.getName().equals("")) {
                    Intent i = new Intent(Splash.this, Activity_signin.class);
                    startActivity(i);
                    // finish removes the splash from the back stack, so Back from the next screen
                    // does not return here.
                    finish();
                } else {
                    Intent i = new Intent(Splash.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }

            }
        }, 3 * 1000);
    }
}

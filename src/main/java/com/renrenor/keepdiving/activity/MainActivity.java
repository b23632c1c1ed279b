/*
 * Hosts the main screen: a bottom app bar with a centered floating button, a row of icons, and a
 * container whose fragment is swapped when icons or bar menu items are tapped. A few icons start
 * other activities instead. Each swap is a replace with no back stack, so the previous fragment is
 * dropped and the back button always goes to the exit dialog. On creation it also reads the device
 * position once and stores the first reverse-geocoded address line through Prefmanager.
 */
package com.renrenor.keepdiving.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.fragment.Colorcorrection_fragment;
import com.renrenor.keepdiving.fragment.Courses_fragment;
import com.renrenor.keepdiving.fragment.Football_fragment;
import com.renrenor.keepdiving.fragment.Homefragment;
import com.renrenor.keepdiving.fragment.Keepdiving_fragment;
import com.renrenor.keepdiving.fragment.Menufragment;
import com.renrenor.keepdiving.fragment.Notification_fragment;
import com.renrenor.keepdiving.fragment.Upload_doc;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.renrenor.keepdiving.service.LocationTrack;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    LocationTrack gpstracker;
    private BottomAppBar bottomAppBar;
    private FloatingActionButton fab_notification;
    private ImageView populer_btn, home_btn,menuimg;
    private ImageView cake_img,rocket_img,friends_img,football_img,photoimg;
    private String address;
    private Prefmanager prefmanager;

    double longitude;
    double latitude;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomAppBar = findViewById(R.id.bar);
        fab_notification = findViewById(R.id.fab_notification);
        // Making the bottom bar the support action bar is what lets onCreateOptionsMenu put
        // bottom_menu on it and route its taps to onOptionsItemSelected.
        setSupportActionBar(bottomAppBar);
        bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
        // Runs on every onCreate, recreation included, so a fragment the system restored is
        // replaced with a fresh Homefragment.
        Homefragment f = new Homefragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
        menuimg=findViewById(R.id.menuimg);
        football_img=findViewById(R.id.football_img);
        cake_img=findViewById(R.id.cake_img);
        friends_img=findViewById(R.id.friends_img);
        rocket_img=findViewById(R.id.rocket_img);
        photoimg=findViewById(R.id.photoimg);
        // Created before getLocation, because the address callback writes through it.
        prefmanager=new Prefmanager(this);


        // Called only from onCreate, so the coordinates are not refreshed while the activity
        // lives.
        getLocation();


        photoimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Homefragment f = new Homefragment();
                 getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
            }
        });
        rocket_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, Totaltripsactivity.class);
                startActivity(intent);
            }
        });
        friends_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, Activity_profile.class);
                startActivity(intent);
            }
        });
        cake_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menufragment is started through an Intent, so it is launched as an activity
                // rather than placed in the container.
                Intent i=new Intent(MainActivity.this, Menufragment.class);
                startActivity(i);
            }
        });
        football_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Football_fragment f = new Football_fragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
            }
        });
        menuimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notification_fragment f = new Notification_fragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
            }
        });
        fab_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Colorcorrection_fragment f = new Colorcorrection_fragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
            }
        });
        populer_btn = findViewById(R.id.populer_btn);
        home_btn = findViewById(R.id.home_btn);
        populer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Keepdiving_fragment f = new Keepdiving_fragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
            }
        });
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Homefragment f = new Homefragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
            }
        });

    }

    /**
     * Reads latitude and longitude once from a new LocationTrack. If none can be had,
     * LocationTrack shows its settings prompt and the fields keep their previous values, 0.0 on
     * the first call. Otherwise a background thread reverse-geocodes the point to at most one
     * Address and saves its first line back on the UI thread.
     */
    public void getLocation() {
        gpstracker = new LocationTrack(this);
        if(gpstracker.canGetLocation()){
            latitude = gpstracker.getLatitude();
            longitude = gpstracker.getLongitude();
            Log.d("nkjfd",String.valueOf(longitude));
            Log.d("sdfff",String.valueOf(latitude));


            final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // the lookup may go to the network: it runs off the UI thread and hands its result back to it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Uses the latitude and longitude fields as they are when the thread runs.
                        // If the lookup throws, the stack trace is printed and the stored address
                        // is left as it was.
                        final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // no address may be known for the position
                                if (addresses != null && !addresses.isEmpty()) {
                                    address = addresses.get(0).getAddressLine(0);
                                    Log.d("fdfdfgf",address);
                                    prefmanager.setAddress(address);
                                }
                            }
                        });


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }else{
            gpstracker.showSettingsAlert();
        }

    }

    /**
     * Returning true makes the inflated items show, on the bottom bar set as action bar above.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.bottom_menu,menu);
        return true;
    }

    /**
     * super is not called, so back never closes the activity directly, only through the dialog's
     * yes button.
     */
    @Override
    public void onBackPressed() {

        IsFinish();

    }

    /**
     * The negative button has no listener, so "no" just dismisses the dialog and the activity
     * stays.
     */
    public void IsFinish() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to exit app?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton("no", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items replace the container fragment. Every item, handled or not, still
        // reaches super, and its result is returned.
        switch (item.getItemId()){
            case R.id.app_bar_menu:
                Upload_doc f = new Upload_doc();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f).commit();
                break;

            case R.id.app_bar_notification:
                Courses_fragment f1 = new Courses_fragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home,f1).commit();
                break;
            default:break;

        }
        return super.onOptionsItemSelected(item);
    }


}

/*
 * Shows one trip from the intent extras Trip_id, Price, Title, Trip_date, Nights, seat, Desc and
 * Image_trip, and lets the user book it. getref binds the views, fills them from those extras and
 * stores trip_id for later. Tapping Book now calls updatetripbooking, which posts Mode=AddNew, the
 * stored user ID and trip_id to ManageBookings. A "200" status shows a success toast and opens
 * MainActivity. Any other status shows the server's status_message, and a network or HTTP failure
 * shows a generic toast.
 */
package com.renrenor.keepdiving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Trip_details extends AppCompatActivity {
    private ImageView image_main, back_btn;
    private TextView title_tv, date_tv, desc_tv, seats_tv, book_now, price_tv;
    private String trip_id;
    Prefmanager prefmanager;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_details);
        getref();
    }

    public void getref() {

        back_btn = findViewById(R.id.back_btn);
        image_main = findViewById(R.id.image_main);
        title_tv = findViewById(R.id.title_tv);
        date_tv = findViewById(R.id.date_tv);
        desc_tv = findViewById(R.id.desc_tv);
        seats_tv = findViewById(R.id.seats_tv);
        price_tv = findViewById(R.id.price_tv);
        book_now = findViewById(R.id.book_now);
        prefmanager=new Prefmanager(this);
        // Created here so that updatetripbooking can reuse one dialog across taps.
        progressDialog = new ProgressDialog(this);

        book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatetripbooking();
            }
        });

        // Kept in a field because the booking request runs later, from the button's click handler.
        trip_id = getIntent().getStringExtra("Trip_id");
        // String concatenation means a missing extra shows as "Price:- $ null".
        price_tv.setText("Price:- $ "+getIntent().getStringExtra("Price"));
        title_tv.setText(getIntent().getStringExtra("Title"));
        // With Nights "3" and any trip date D, this reads "D, 3 Nights".
        date_tv.setText(getIntent().getStringExtra("Trip_date") + ", " + getIntent().getStringExtra("Nights") + " Nights");
        seats_tv.setText(getIntent().getStringExtra("seat") + " Seats");
        desc_tv.setText(getIntent().getStringExtra("Desc"));
        // Picasso loads the image asynchronously and shows the placeholder until it arrives or if
        // loading fails.
        Picasso.get().load(getIntent().getStringExtra("Image_trip")).placeholder(R.drawable.imgbgthree).into(image_main);
        Log.d("jhdffd",getIntent().getStringExtra("Image_trip"));



        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each tap sends a new request. The non-cancelable dialog blocks further taps while one is in
     * flight.
     */
    private void updatetripbooking() {

        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("Mode", "AddNew");
        params.put("UserID", prefmanager.getID());
        params.put("TripID", trip_id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.diveapp.example/api/ManageBookings", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("ggd", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(String.valueOf(response));
                    Log.d("trip_booking", String.valueOf(response));
                    // getString turns a numeric status into text, so 200 and "200" both match.
                    if (jsonObj.getString("status").equals("200")) {

                        Toast.makeText(Trip_details.this, "Your trip is booked succesfully!!", Toast.LENGTH_LONG).show();
                        // MainActivity is started without finishing this screen, so this screen
                        // stays on the back stack.
                        Intent i=new Intent(Trip_details.this,MainActivity.class);
                        startActivity(i);
                    } else {

                        // If status_message is missing, the JSONException is only logged and no
                        // message appears.
                        Toast.makeText(Trip_details.this,jsonObj.getString("status_message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Trip_details.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            // Forwards to the string variant, so both failure kinds dismiss the dialog and show
            // the same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
}

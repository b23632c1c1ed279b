/*
 * Lists all trips for the current user. onCreate calls getref, which binds views and creates the
 * progress dialog and Prefmanager, then starts gettrips. gettrips posts Mode=AllTrips and the
 * stored user ID to GetTrip. A reply whose status is "200" is turned into Tripmodel objects and
 * shown in a vertical RecyclerView through Totaltrip_adapter. Any other status opens a "No trips
 * found!!" dialog that closes the screen, and a network or HTTP failure shows a toast.
 */
package com.renrenor.keepdiving.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.adapter.Totaltrip_adapter;
import com.renrenor.keepdiving.model.Tripmodel;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Totaltripsactivity extends AppCompatActivity {
    private RecyclerView rv_trips;
    private ImageView back_btn;
    Prefmanager prefmanager;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.totaltrips);
       getref();
    }
    public void getref()
    {
        rv_trips=findViewById(R.id.rv_trips);
        back_btn=findViewById(R.id.back_btn);
        // Both the dialog and prefmanager must exist before gettrips runs, since it uses both
        // right away.
        progressDialog = new ProgressDialog(this);
        prefmanager=new Prefmanager(this);
        gettrips();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void gettrips() {

        // Not cancelable, so the user waits until either the success or the failure path dismisses
        // it.
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams();

        // Sent as form parameters, and UserID comes from the value Prefmanager stored.
        params.put("Mode", "AllTrips");
        params.put("UserID", prefmanager.getID());


        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient delivers callbacks on the thread that made the request, here the UI
        // thread, so views can be updated directly inside them.
        client.post("http://api.diveapp.example/api/GetTrip", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("msg", "" + response);
                // The dialog is dismissed before parsing, so a JSONException below still leaves
                // the screen usable.
                progressDialog.dismiss();
                try {

                    ArrayList<Tripmodel> tripmodels=new ArrayList<>();
                    JSONObject jsonObj = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd",String.valueOf(response));
                    // getString turns a numeric 200 into "200" too, so the comparison works for
                    // status sent as a number or as a string.
                    if(jsonObj.getString("status").equals("200")) {
                        JSONArray dataarray = jsonObj.getJSONArray("data");
                        // Every element must carry all eight keys, because a missing key makes
                        // getString throw and the whole list is dropped. An empty array gives an
                        // empty list with no dialog.
                        for (int i = 0; i < dataarray.length(); i++) {
                            Tripmodel tripmodel = new Tripmodel();
                            JSONObject data = dataarray.getJSONObject(i);
                            tripmodel.setDescription(data.getString("Description"));
                            tripmodel.setID(data.getString("ID"));
                            tripmodel.setImagesStr(data.getString("ImagesStr"));
                            tripmodel.setNights(data.getString("Nights"));
                            tripmodel.setSeats(data.getString("Seats"));
                            tripmodel.setTitle(data.getString("Title"));
                            tripmodel.setTripDate(data.getString("TripDate"));
                            tripmodel.setTripPrice(data.getString("TripPrice"));
                            tripmodels.add(tripmodel);
                        }

                        // The layout manager is vertical, not reversed, and is set on each
                        // successful reply just before the adapter.
                        rv_trips.setLayoutManager(new LinearLayoutManager(Totaltripsactivity.this, LinearLayoutManager.VERTICAL,false));
                        Totaltrip_adapter adapter = new Totaltrip_adapter(tripmodels, Totaltripsactivity.this);
                        rv_trips.setAdapter(adapter);
                    }
                    else
                    {

                        // Any non-"200" status is treated as having no trips.
                        IsFinish();
                    }

                } catch (JSONException e) {
                    // Parse errors are only logged, so the list stays empty and no message is
                    // shown.
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("msg", "" + statusCode);
                progressDialog.dismiss();
                Toast.makeText(Totaltripsactivity.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }

            // The JSON variant of the failure callback forwards to the string variant, so both
            // kinds of failure dismiss the dialog and show the same toast. A null errorResponse
            // becomes "null".
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
    /**
     * OK finishes the activity, returning to the previous screen.
     */
    public void IsFinish() {
        new AlertDialog.Builder(this)
                .setMessage("No trips found!!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}

/*
 * Fetches all trips for the stored user and lists them vertically. onCreateView creates the
 * progress dialog and Prefmanager before calling getcourses, which uses both, so that order
 * matters. On a "200" reply each entry of "data" becomes a Tripmodel, and the list gets a layout
 * manager and a Latesttrip_adapter. Any other status leaves the list as it was.
 */
package com.renrenor.keepdiving.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.adapter.Latesttrip_adapter;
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

public class Courses_fragment extends Fragment {
    private ProgressDialog progressDialog;
    private Prefmanager prefmanager;
    private RecyclerView rv_latest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.courses_fragment, container, false);
        rv_latest = view.findViewById(R.id.rv_latest);
        progressDialog = new ProgressDialog(getActivity());
        prefmanager = new Prefmanager(getActivity());
        getcourses();

        return view;
    }

    /**
     * Public, so a holder of this fragment can reload. Each call sets a fresh layout manager and
     * adapter instead of updating the old ones.
     */
    public void getcourses() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "AllTrips");
        params.put("UserID", prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app-server.example/api/GetTrip", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                Log.e("msgcourse", "" + json);
                // The dialog is cancelled on success and on failure alike, before any parsing.
                progressDialog.cancel();
                try {
                    // Re-parses the response from its string form, which gives a copy with the
                    // same keys; the checks below read that copy.
                    JSONObject object = new JSONObject(String.valueOf(json));
                    // Replies with any other status fall through with no message and no change to
                    // the list.
                    if (object.getString("status").equals("200")) {

                        ArrayList<Tripmodel> tripmodels = new ArrayList<>();
                        JSONArray dataarray = object.getJSONArray("data");
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject data = dataarray.getJSONObject(i);
                            Tripmodel tripmodel = new Tripmodel();
                            // All eight keys are required. One missing key throws JSONException,
                            // the catch prints it, and no trip from this reply is shown, including
                            // those already parsed.
                            tripmodel.setID(data.getString("ID"));
                            tripmodel.setTitle(data.getString("Title"));
                            tripmodel.setDescription(data.getString("Description"));
                            tripmodel.setImagesStr(data.getString("ImagesStr"));
                            tripmodel.setNights(data.getString("Nights"));
                            tripmodel.setSeats(data.getString("Seats"));
                            tripmodel.setTripDate(data.getString("TripDate"));
                            tripmodel.setTripPrice(data.getString("TripPrice"));
                            tripmodels.add(tripmodel);
                        }
                        // Set only after data arrives, so the list has no layout manager until the
                        // first successful load.
                        rv_latest.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        rv_latest.setAdapter(new Latesttrip_adapter(getActivity(), tripmodels));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                progressDialog.cancel();
                // A failure shows a toast but leaves any list from an earlier load in place.
                Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

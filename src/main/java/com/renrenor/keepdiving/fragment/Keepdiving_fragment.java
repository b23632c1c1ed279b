/*
 * Loads all trips for the stored user once and fills two horizontal lists from the same reply: a
 * pager of full trip cards and a row of popular places. onCreateView creates the dialog and
 * Prefmanager before gettrips reads them. Each entry of "data" yields one Pager_model with eight
 * fields and one Tripmodel with only a title and images, so both lists have the same length and
 * order. Any status other than "200" leaves both lists without adapters.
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
import com.renrenor.keepdiving.adapter.Pager_adapter;
import com.renrenor.keepdiving.adapter.Populerplaces_adapter;
import com.renrenor.keepdiving.model.Pager_model;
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

public class Keepdiving_fragment extends Fragment {
    private ProgressDialog progressDialog;
    private Prefmanager prefmanager;
    private RecyclerView rv_pager, rv_popular;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.keepdiving_fragment, container, false);
        rv_pager = view.findViewById(R.id.rv_pager);
        rv_popular = view.findViewById(R.id.rv_popular);
        progressDialog = new ProgressDialog(getActivity());
        prefmanager = new Prefmanager(getActivity());
        gettrips();

        return view;
    }

    /**
     * Public, so it can be called again; each call builds new adapters and layout managers for
     * both lists.
     */
    public void gettrips() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "AllTrips");
        params.put("UserID", prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.diveapp.example/api/GetTrip", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                Log.e("msgtrips", "" + json);
                // The dialog is cancelled before parsing, so it closes even when parsing then
                // fails.
                progressDialog.cancel();
                try {
                    // A copy made from the response's string form; the checks below read the copy.
                    JSONObject object = new JSONObject(String.valueOf(json));
                    if (object.getString("status").equals("200")) {

                        ArrayList<Pager_model> pager_models = new ArrayList<>();
                        ArrayList<Tripmodel> tripmodels = new ArrayList<>();
                        JSONArray dataarray = object.getJSONArray("data");
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject data = dataarray.getJSONObject(i);
                            Pager_model pager_model = new Pager_model();
                            pager_model.setID(data.getString("ID"));
                            pager_model.setTitle(data.getString("Title"));
                            pager_model.setDescription(data.getString("Description"));
                            // Reads PrimaryImage here, while the Tripmodel below reads ImagesStr,
                            // so each entry must carry both keys.
                            pager_model.setPrimaryImage(data.getString("PrimaryImage"));
                            pager_model.setNights(data.getString("Nights"));
                            pager_model.setSeats(data.getString("Seats"));
                            pager_model.setTripDate(data.getString("TripDate"));
                            pager_model.setTripPrice(data.getString("TripPrice"));
                            pager_models.add(pager_model);

                            // Only Title and ImagesStr are filled in; the other Tripmodel fields
                            // are left as a new Tripmodel has them.
                            Tripmodel tripmodel = new Tripmodel();
                            tripmodel.setTitle(data.getString("Title"));
                            tripmodel.setImagesStr(data.getString("ImagesStr"));
                            tripmodels.add(tripmodel);
                        }
                        // Both lists are set up together, and only after every entry has parsed. A
                        // JSONException from any entry leaves both without adapters.
                        rv_pager.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                        rv_pager.setAdapter(new Pager_adapter(getActivity(), pager_models));
                        rv_popular.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                        rv_popular.setAdapter(new Populerplaces_adapter(getActivity(), tripmodels));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg", "" + statusCode);
                // On failure the dialog is cancelled and a toast is shown, and no adapter is set.
                progressDialog.cancel();
                Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

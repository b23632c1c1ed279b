/*
 * Loads the user's notifications into a vertical list when the fragment view is built. It posts
 * the mode "UserAll" and the stored user ID, then maps each element of the reply's data array to a
 * Notify_model holding message, title and added-on time. A progress dialog covers the request. A
 * non-200 status or a parse error shows nothing further, while a network failure shows a toast if
 * the fragment is still attached.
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
import com.renrenor.keepdiving.adapter.Notification_adapter;
import com.renrenor.keepdiving.model.Notify_model;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_fragment extends Fragment {
    private ProgressDialog progressDialog;
    private Notification_adapter adapter;
    private Prefmanager prefmanager;
    /**
     * Reused list that getnotification clears and refills; the adapter receives this same
     * instance.
     */
    private ArrayList<Notify_model> notify_modelArrayList = new ArrayList<>();
    private RecyclerView notify_recy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.notification_fragment, container, false);
        notify_recy=view.findViewById(R.id.notify_recy);
        // Created before getnotification because that method shows the dialog immediately.
        progressDialog = new ProgressDialog(getActivity());
        prefmanager = new Prefmanager(getActivity());
        // The request starts before the view is returned, and results arrive later through the
        // handler.
        getnotification();


        return  view;
    }

    public void getnotification() {
        // Clearing keeps a second call on the same fragment, such as a rebuilt view, from
        // duplicating rows.
        notify_modelArrayList.clear();
        progressDialog.setMessage("Loading Documents...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "UserAll");
        params.put("UserID", prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://demo.api.example/api/GetNotifications", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                Log.e("msgcourse",""+json);
                progressDialog.cancel();
                // The reply can arrive after the fragment is detached, when getActivity() returns
                // null. Stopping here avoids building views without a context, and the dialog is
                // cancelled first so it still closes.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(String.valueOf(json));
                    Log.d("notification", String.valueOf(json));
                    // Only status 200 fills the list; getString also accepts a numeric 200. Other
                    // statuses leave the list empty with no message.
                    if (object.getString("status").equals("200")) {

                        JSONArray dataarray = object.getJSONArray("data");
                        for (int i = 0; i < dataarray.length(); i++) {
                            // One model per element, in array order; AddedOn is stored as the
                            // model's time.
                            Notify_model notify_model= new Notify_model();
                            JSONObject data = dataarray.getJSONObject(i);
                            notify_model.setMessage(data.getString("Message"));
                            notify_model.setTitle(data.getString("Title"));
                            notify_model.setTime(data.getString("AddedOn"));
                            notify_modelArrayList.add(notify_model);


                        }
                        notify_recy.setLayoutManager(new LinearLayoutManager(getActivity(),  RecyclerView.VERTICAL, false));
                        adapter = new Notification_adapter(getActivity(), notify_modelArrayList);
                        notify_recy.setAdapter(adapter);


                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; rows added before the error stay in the
                    // list, but no adapter is set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg",""+statusCode);
                progressDialog.cancel();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Routes JSON error replies through the text overload so both failure paths behave
                // alike.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }


        });
    }
}

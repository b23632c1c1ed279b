/*
 * Lists the user's uploaded documents and links to the upload screen. When the view is built,
 * getref binds the upload button to start Documentsuploadactivity. loaddoc then posts the mode
 * "UserAll" and the stored user ID over HTTPS and turns each element of the reply's data array
 * into a Docmodel holding its file URL and ID. Each load hands a fresh list to a new
 * Uploaddoc_adapter. A non-200 status opens a no-documents alert, and parse and network failures
 * show a toast.
 */
package com.renrenor.keepdiving.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Documentsuploadactivity;
import com.renrenor.keepdiving.adapter.Uploaddoc_adapter;
import com.renrenor.keepdiving.model.Docmodel;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload_doc extends Fragment {
    ProgressDialog progressDialog;
    RecyclerView rv_doc;
    Prefmanager prefmanager;
    Uploaddoc_adapter adapter;
    private TextView uploaddoc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view= inflater.inflate(R.layout.upload_doc, container, false);
        getref(view);

        return view;
    }

    /**
     * Binds views and helpers from the inflated layout. progressDialog and prefmanager must be set
     * before loaddoc, which uses both at once.
     */
    public void getref(View view) {
        uploaddoc=view.findViewById(R.id.uploaddoc);
        progressDialog = new ProgressDialog(getActivity());
        prefmanager = new Prefmanager(getActivity());
        uploaddoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the upload activity; nothing in this fragment reloads the list on return,
                // since loaddoc runs only from getref.
                startActivity(new Intent(getActivity(), Documentsuploadactivity.class));
            }
        });

        rv_doc = view.findViewById(R.id.rv_doc);
        loaddoc();

    }

    /**
     * Returns once the POST is queued; the adapter is attached later in onSuccess.
     */
    private void loaddoc() {
        progressDialog.setMessage("Loading Documents...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode", "UserAll");
        params.put("UserID", prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://demo.api.example/api/GetUserDocuments", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                Log.e("msgcourse",""+json);
                progressDialog.cancel();
                // Skips all UI work if the fragment was detached before the reply came, since
                // getActivity() is then null; the dialog is already cancelled.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(String.valueOf(json));
                    Log.d("dsjfhdkjfd", String.valueOf(json));
                    // getString coerces a numeric status to text, so 200 and "200" both match.
                    if (object.getString("status").equals("200")) {

                        // A new list per reply, so repeated loads never mix with earlier rows and
                        // need no clearing.
                        ArrayList<Docmodel> docmodels= new ArrayList();
                        JSONArray dataarray = object.getJSONArray("data");
                        // One Docmodel per element in array order; for example, two elements give
                        // two rows. FileUrl and ID are required: a missing one throws, jumps to
                        // the toast below and sets no adapter.
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject data = dataarray.getJSONObject(i);
                            Docmodel docmodel = new Docmodel();
                            docmodel.setDocimg(data.getString("FileUrl"));
                            docmodel.setID(data.getString("ID"));
                            Log.d("hkjdfh",data.getString("FileUrl"));
                            docmodels.add(docmodel);


                        }
                        rv_doc.setLayoutManager(new LinearLayoutManager(getActivity(),  RecyclerView.VERTICAL, false));
                        adapter = new Uploaddoc_adapter(getActivity(), docmodels);
                        rv_doc.setAdapter(adapter);

                    }

                    else
                    {
                        // Any status other than 200, including an error reply, shows the
                        // no-documents alert.
                        IsFinish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached only after the null-activity check above, so the toast has a
                    // context.
                    Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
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
                // Forwards JSON error replies to the text overload; a null body becomes the string
                // "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }


        });
    }



    /**
     * Builds the alert on the hosting activity. It is called only from onSuccess after the
     * null-activity check, so getActivity() is non-null here.
     */
    public void IsFinish() {
        new AlertDialog.Builder(getActivity())
                .setMessage("No documents yet!!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

}

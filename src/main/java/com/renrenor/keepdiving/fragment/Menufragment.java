/*
 * Shows the signed-in user's orders as a vertical list. When the activity is created, it posts the
 * stored user ID to the order endpoint and turns each element of the reply's data array into an
 * Ordermodel for an Orderadapter. A progress dialog covers the request. A non-200 status opens an
 * empty-cart alert, and parse or network failures end in a toast. The field list is shared between
 * the request callback and the adapter, so it is cleared before each fetch.
 */
package com.renrenor.keepdiving.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.adapter.Orderadapter;
import com.renrenor.keepdiving.model.Ordermodel;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menufragment extends AppCompatActivity {
    ProgressDialog progressDialog;
    private RecyclerView recyclervieworder;
    private Prefmanager prefmanager;
    /**
     * Backing list passed by reference to the adapter; getorder clears it and refills it in place
     * rather than replacing it.
     */
    ArrayList<Ordermodel> ordermodelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_fragment);

        recyclervieworder = findViewById(R.id.recyclervieworder);
        // The dialog and the preference reader must exist before getorder runs, since it shows the
        // dialog and reads the user ID at once.
        progressDialog = new ProgressDialog(this);
        prefmanager = new Prefmanager(this);
        getorder();

    }



    /**
     * Queues an asynchronous POST and returns at once; the list is filled later in onSuccess, not
     * by the time this method returns.
     */
    public void getorder() {
        // Clearing first keeps a repeated call from appending a second copy of every order to the
        // shared list.
        ordermodelArrayList.clear();
        progressDialog.setMessage("Loading Cart...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("UserID", prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler delivers its callbacks on the thread that started the request, here the main
        // thread, so views can be updated inside them.
        client.post("http://demo.api.example/api/GetOrders", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                Log.e("msg_order", "" + json);
                // Dismissed before any parsing, so the dialog closes on every reply that reaches
                // this callback, whatever its status or content.
                progressDialog.dismiss();


                try {
                    // Re-parses the reply from its text into a separate object, and the fields
                    // below are read from that object.
                    JSONObject object = new JSONObject(String.valueOf(json));
                    Log.d("msg_order", String.valueOf(json));
                    // getString coerces a numeric status to text, so both 200 and "200" pass; any
                    // other value falls through to the empty-cart alert.
                    if (object.getString("status").equals("200"))
                    {


                        JSONArray dataarray = object.getJSONArray("data");
                        // Each array element becomes one Ordermodel in array order; for example,
                        // three elements give three rows. A missing field makes getString throw,
                        // which leaves earlier items in the list but sets no adapter.
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject data = dataarray.getJSONObject(i);
                            Ordermodel ordermodel = new Ordermodel();
                            ordermodel.setID(data.getString("ID"));
                            ordermodel.setAddedOn(data.getString("AddedOn"));
                            ordermodel.setGrandTotal(data.getString("GrandTotal"));
                            ordermodel.setItemsImage(data.getString("ItemsImage"));
                            ordermodel.setItemsName(data.getString("ItemsName"));
                            ordermodel.setTotalItems(data.getString("TotalItems"));

                            ordermodelArrayList.add(ordermodel);

                        }

                        // The layout manager and adapter are attached only after the loop, so the
                        // list appears once with every parsed order.
                        recyclervieworder.setLayoutManager(new LinearLayoutManager(Menufragment.this,  RecyclerView.VERTICAL, false));
                        Orderadapter orderadapter = new Orderadapter(Menufragment.this,ordermodelArrayList);
                        recyclervieworder.setAdapter(orderadapter);

                    }

                    else
                    {
                        IsFinish();
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Menufragment.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("msg",""+statusCode);
                // Cancelling closes the dialog on failure just as dismiss does on success.
                progressDialog.cancel();
                Toast.makeText(Menufragment.this, "Something went wrong !", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards JSON error replies through the text overload; a null body becomes the
                // string "null" through String.valueOf.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }


        });
    }

    /**
     * Shows a one-button alert whose button only closes the dialog; the activity stays open with
     * an empty list.
     */
    public void IsFinish() {
        new AlertDialog.Builder(Menufragment.this)
                .setMessage("Empty cart!!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

}

/*
 * Shows a scrollable list of shop products and a cart item count, both fetched from the backend
 * when the screen opens. onCreate inflates the layout and calls getref, which binds views, wires
 * the cart and back buttons, then fires getproduct and cart_qty back to back. Both requests run
 * asynchronously through AsyncHttpClient and report back through JsonHttpResponseHandler
 * callbacks. The two requests share one ProgressDialog: getproduct shows it, and each callback of
 * either request dismisses it, so the first reply to arrive closes it. The product reply is turned
 * into Shop_model objects handed to Shop_adapter for the RecyclerView.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.adapter.Shop_adapter;
import com.renrenor.keepdiving.fragment.Menufragment;
import com.renrenor.keepdiving.model.Shop_model;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_shopproduct extends AppCompatActivity {

    /**
     * Shows the TotalQty text from the GetCartQty reply as it arrives; it is only written when
     * that reply's status reads 200.
     */
    private TextView cart_counttv;
    private ImageView back_btn,shoppingcart;
    /**
     * Supplies the stored user ID that cart_qty posts as UserID; created in getref before either
     * request is sent.
     */
    private Prefmanager prefmanager;
    private RecyclerView rv_shop;
    private Shop_adapter adapter;
    /**
     * Shared by both requests: shown only in getproduct, closed by whichever callback runs first.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        getref();
    }
    public void getref() {
        rv_shop = findViewById(R.id.rv_shop);
        back_btn = findViewById(R.id.back_btn);
        shoppingcart = findViewById(R.id.shoppingcart);
        cart_counttv = findViewById(R.id.cart_counttv);
        shoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_shopproduct.this, Menufragment.class);
                startActivity(intent);
            }
        });
        // The dialog and preferences must exist before getproduct and cart_qty below, since both
        // read them.
        progressDialog = new ProgressDialog(this);
        prefmanager = new Prefmanager(this);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getproduct();
        cart_qty();
    }
    public void cart_qty() {
        RequestParams params = new RequestParams();
        // The user ID comes from preferences written at sign-in.
        params.put("UserID",prefmanager.getID());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://backend.example/api/GetCartQty", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("ggd", response + "");
                progressDialog.dismiss();
                try {
                    // Parses a fresh object from the reply text; a missing status or TotalQty key
                    // throws JSONException, which is only printed, so the count keeps its previous
                    // text.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("trip_booking", String.valueOf(response));
                    if (jsonObject.getString("status").equals("200"))
                    {
                        cart_counttv.setText(jsonObject.getString("TotalQty"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", statusCode + "");
                progressDialog.dismiss();
                Toast.makeText(Activity_shopproduct.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
            // A failed request with a JSON error body is forwarded to the String overload, so both
            // failure shapes log, dismiss and toast alike.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
    public void getproduct()
    {
        // The dialog is shown before the request goes out and stays up until a callback of this
        // request or of cart_qty dismisses it.
        progressDialog.setMessage("Loading Shop...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("Mode","UserFeed");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://backend.example/api/GetProduct", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msg_shop", response + "");
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    // Status is compared as text; any other value leaves the list unset without a
                    // message.
                    if (jsonObject.getString("status").equals("200"))
                    {
                        ArrayList<Shop_model> shop_models = new ArrayList<>();
                        JSONArray jsondata = jsonObject.getJSONArray("data");
                        // Each entry needs all five keys; one missing key throws and aborts the
                        // whole list, so nothing is shown and the catch toasts instead. For a data
                        // array of 3 items, 3 models are built in server order.
                        for (int l = 0; l < jsondata.length(); l++)
                        {
                            JSONObject jsonObjectdata = jsondata.getJSONObject(l);
                            Shop_model shop_model = new Shop_model();
                            shop_model.setID(jsonObjectdata.getString("ID"));
                            shop_model.setDescription(jsonObjectdata.getString("Description"));
                            shop_model.setImagesStr(jsonObjectdata.getString("ImagesStr"));
                            shop_model.setPrice(jsonObjectdata.getString("Price"));
                            shop_model.setTitle(jsonObjectdata.getString("Title"));
                            shop_models.add(shop_model);
                        }
                        // Layout manager and a new adapter are set on every successful reply,
                        // replacing any earlier list.
                        rv_shop.setLayoutManager(new LinearLayoutManager(Activity_shopproduct.this,
                                LinearLayoutManager.VERTICAL, false));
                        adapter = new Shop_adapter(Activity_shopproduct.this,shop_models);
                        rv_shop.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_shopproduct.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg", statusCode + "");
                progressDialog.cancel();
                Toast.makeText(Activity_shopproduct.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards a JSON error body to the String overload above, so the dialog is
                // cancelled and the same toast appears.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });
    }
}

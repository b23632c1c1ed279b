/*
 * Shows shop products with title, description, a price prefixed by DH and the first listed image,
 * loaded by Glide. The buy-now label on each row calls addtocart with that product's ID, which
 * posts an Add request to the cart API under the stored user ID. A progress dialog and a
 * Prefmanager are kept in fields that every bind replaces, so addtocart uses the ones from the
 * latest bind. On a 200 status it shows a toast and calls cart_qty on the hosting
 * Activity_shopproduct.
 */
package com.renrenor.keepdiving.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Activity_shopproduct;
import com.renrenor.keepdiving.model.Shop_model;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_adapter extends RecyclerView.Adapter<Shop_adapter.MyViewHolder> {

    private Context context;
    private ArrayList<Shop_model> shop_modelArrayList=new ArrayList<>();
    private Prefmanager prefmanager;
    /**
     * Shared by the bind code and addtocart; it must exist before addtocart runs, which holds
     * because a button can only be tapped on a row that has been bound.
     */
    private ProgressDialog progressDialog;

    public Shop_adapter(Context context,ArrayList<Shop_model> models){
        this.context =context;
        this.shop_modelArrayList = models;
    }
    @NonNull
    @Override
    public Shop_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_shop,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Shop_adapter.MyViewHolder holder, final int position) {
        progressDialog = new ProgressDialog(context);
        prefmanager = new Prefmanager(context);
        holder.title_tv.setText(shop_modelArrayList.get(position).getTitle());
        holder.product_des.setText(shop_modelArrayList.get(position).getDescription());
        holder.price_shop.setText("DH "+shop_modelArrayList.get(position).getPrice());
        // The base URL goes in front of the whole comma list, so after the split only entry 0
        // carries it, and that is the entry Glide loads.
        String img = "http://demo.divingapp.example"+shop_modelArrayList.get(position).getImagesStr();
        // images come as a comma-separated list; only the first one is shown
        String[] imagearray = img.split(",");
        Log.d("jdbkjfd",img);

        Glide.with(context).load(imagearray[0]).into(holder.image_shop);

        holder.buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               addtocart(context,shop_modelArrayList.get(position).getID());
            }
        });


    }

    @Override
    public int getItemCount() {
        return shop_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title_tv,product_des,price_shop,buy_now;

        private ImageView image_shop;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title_tv = itemView.findViewById(R.id.title_tv);
            product_des =itemView.findViewById(R.id.product_des);
            price_shop=itemView.findViewById(R.id.price_shop);
            image_shop =itemView.findViewById(R.id.image_shop);
            buy_now = itemView.findViewById(R.id.buy_now);
        }
    }


    /**
     * The request runs asynchronously; the dialog shown here stays up until one of the callbacks
     * below dismisses or cancels it.
     */
    public void addtocart(Context context,String productID){
        progressDialog.setMessage("Loading Shop...");
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode","Add");
        requestParams.put("UserID",prefmanager.getID());
        // UserID comes from Prefmanager, so the cart change is made for whichever user it has
        // stored.
        requestParams.put("ProductID",productID);
        AsyncHttpClient client = new AsyncHttpClient();

        client.post("http://demo.divingapp.example/api/ManageCart", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("msg_shop", "" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    // status is read as a string and compared with "200"; a missing key throws
                    // JSONException, which is only printed, and any other status leaves the screen
                    // with no message.
                    String status = jObject.getString("status");
                    if (status.equals("200")) {


                        Toast.makeText(context, "Item added to cart succesfully", Toast.LENGTH_LONG).show();
                        ((Activity_shopproduct) context).cart_qty();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("msg", "" + statusCode);
                progressDialog.cancel();
                Toast.makeText(context, "Something went wrong !", Toast.LENGTH_SHORT).show();



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Turns a JSON error body into text, giving "null" when there is none, so both
                // failure paths end in the same log, cancel and toast.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });
    }
}

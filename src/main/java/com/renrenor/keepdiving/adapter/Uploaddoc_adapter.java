/*
 * Shows a user's uploaded documents as images, each with a delete icon. Tapping the icon asks for
 * confirmation in a dialog, and Yes calls deletedoc, which posts a DeleteByID request to the
 * documents API with the stored user ID. On a 200 status the entry is removed from the list given
 * to the constructor and the RecyclerView is told, so the row disappears without a reload. The
 * progress dialog and Prefmanager fields are recreated on every bind, and deletedoc uses the
 * latest ones.
 */
package com.renrenor.keepdiving.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.model.Docmodel;
import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploaddoc_adapter extends RecyclerView.Adapter<Uploaddoc_adapter.MyViewHolder> {
    ProgressDialog progressDialog;
    Prefmanager prefmanager;

    /**
     * Replaced on every delete tap, so it holds the builder for the most recent dialog.
     */
    AlertDialog.Builder builder;

    private ArrayList<Docmodel> docmodels=new ArrayList<>();
    private Context context;
    public Uploaddoc_adapter(Context context, ArrayList<Docmodel> models){
        this.docmodels = models;
        this.context = context;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_upload,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        progressDialog = new ProgressDialog(context);
        prefmanager = new Prefmanager(context);

        String imgs="http://demo.divingapp.example"+docmodels.get(position).getDocimg();
        Picasso.get().load(imgs).into(holder.imageView);

        holder.delete_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder = new AlertDialog.Builder(context);
                builder.setTitle("Delete doc");
                // setCancelable(false) means the dialog closes only through Yes or No, not by
                // tapping outside or pressing back.
                builder.setMessage("Are you sure you want to delete ").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Passes the position captured when this row was bound; the same
                                // value is the index removed from the list on success.
                                deletedoc(docmodels.get(position).getID(), position);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.setTitle("Delete doc");
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return docmodels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView,delete_doc;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.image);
            delete_doc = itemView.findViewById(R.id.delete_doc);
        }
    }
    private void deletedoc(String id, final int position){
        progressDialog.setMessage("Deleting Documents...");
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("Mode","DeleteByID");
        requestParams.put("UserID",prefmanager.getID());
        requestParams.put("ID",id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://demo.divingapp.example/api/ManageUserDocuments", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("msgdelete", "" + response);
               // Cancelled before parsing, so the dialog goes away even when the body lacks a
               // status.
               progressDialog.cancel();
                try {
                    JSONObject jObject = new JSONObject(String.valueOf(response));
                    Log.d("dsjfhdkjfd", String.valueOf(response));
                    String status = jObject.getString("status");
                    if (status.equals("200")) {
                        // Removal comes before the notify calls so the adapter's count already
                        // matches what RecyclerView is told; with five documents and position 1,
                        // the list drops to four entries.
                        docmodels.remove(position);
                        notifyItemRemoved(position);
                        // Rebinding from the removed position onward gives the shifted rows new
                        // listeners carrying their updated positions; in the example this is
                        // called with (1, 4).
                        notifyItemRangeChanged(position, docmodels.size());
                        Toast.makeText(context, "Deleteing doc succesfully", Toast.LENGTH_LONG).show();




                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the shop list, a missing or unreadable status here still shows the
                    // failure toast.
                    Toast.makeText(context, "Something went wrong !", Toast.LENGTH_SHORT).show();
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
                // A JSON error body becomes text, or "null" when absent, so both failure paths
                // share one log, cancel and toast.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });
    }
}

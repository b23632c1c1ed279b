/*
 * Lists trips with title, date, description, a dollar price and the first of the trip's images.
 * Each bind splits the image string, loads entry 0 with a placeholder and gives the whole row a
 * click listener. A tap opens Trip_details with the trip's fields as Intent extras, using the same
 * keys as the pager list, so both lists feed that screen in one format.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Trip_details;
import com.renrenor.keepdiving.model.Tripmodel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Totaltrip_adapter extends RecyclerView.Adapter<Totaltrip_adapter.MyViewHolder> {
    private ArrayList<Tripmodel> tripmodelArrayList=new ArrayList<>();

    private Context context;
    /**
     * Takes the list before the context, the reverse order of the other adapters' constructors.
     */
    public Totaltrip_adapter(ArrayList<Tripmodel> tripmodels,Context context){
        this.tripmodelArrayList=tripmodels;
        this.context = context;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_totaltrips,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.title_tv.setText(tripmodelArrayList.get(position).getTitle());

        holder.date_tv.setText(tripmodelArrayList.get(position).getTripDate());
        holder.desc_tv.setText(tripmodelArrayList.get(position).getDescription());
        // Prefixing before the split leaves only the first entry as a full URL; with base +
        // "/a.jpg,/b.jpg", entry 0 is base + /a.jpg and entry 1 is just /b.jpg.
        String images="http://demo.divingapp.example" + tripmodelArrayList.get(position).getImagesStr();
        // images come as a comma-separated list; only the first one is used
        String[] imagearray = images.split(",");

        holder.price_tv.setText("Price:- $ "+tripmodelArrayList.get(position).getTripPrice());
        Picasso.get().load(imagearray[0]).placeholder(R.drawable.imgbgthree).into(holder.image);

        Log.d("dbdbfdkf",imagearray[0]);

        // The listener is set on the row root, so a tap anywhere on the row opens the detail
        // screen for the position bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Trip_details.class);
                intent.putExtra("Trip_id", tripmodelArrayList.get(position).getID());
                intent.putExtra("Title", tripmodelArrayList.get(position).getTitle());
                intent.putExtra("Trip_date", tripmodelArrayList.get(position).getTripDate());
                intent.putExtra("Desc", tripmodelArrayList.get(position).getDescription());
                // Here Image_trip carries only the first split entry, whereas the pager list
                // passes its whole prefixed image path.
                intent.putExtra("Image_trip", imagearray[0]);
                intent.putExtra("seat", tripmodelArrayList.get(position).getSeats());
                intent.putExtra("Nights", tripmodelArrayList.get(position).getNights());
                intent.putExtra("Price", tripmodelArrayList.get(position).getTripPrice());

                // startActivity is called on the context handed to the constructor, not on the
                // clicked view's context.
                context.startActivity(intent);

            }
        });



    }

    @Override
    public int getItemCount() {
        return tripmodelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title_tv,date_tv,desc_tv,price_tv;
        ImageView image;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            image=itemView.findViewById(R.id.image);
            desc_tv=itemView.findViewById(R.id.desc_tv);
            date_tv=itemView.findViewById(R.id.date_tv);
            title_tv=itemView.findViewById(R.id.title_tv);
            price_tv=itemView.findViewById(R.id.price_tv);



        }
    }
}

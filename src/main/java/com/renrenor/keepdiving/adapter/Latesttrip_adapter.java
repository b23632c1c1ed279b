/*
 * Lists trips with title, date and a cover image, using the first entry of the trip's
 * comma-separated image string. Tapping a row opens Trip_details and passes the trip's ID, title,
 * date, description, cover address, seats, nights and price as intent extras.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Trip_details;
import com.renrenor.keepdiving.model.Tripmodel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Latesttrip_adapter extends RecyclerView.Adapter<Latesttrip_adapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        private TextView title_tv,date_tv;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title_tv = view.findViewById(R.id.title_tv);
            date_tv = view.findViewById(R.id.date_tv);

        }
    }

    private Context context;
    /**
     * The constructor keeps the caller's list, so the caller's later changes appear after a
     * notify.
     */
    ArrayList<Tripmodel> tripmodelArrayList = new ArrayList<>();

    public Latesttrip_adapter(Context context, ArrayList<Tripmodel> tripmodelArrayList) {
        this.context = context;

        this.tripmodelArrayList = tripmodelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_latest, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.date_tv.setText(tripmodelArrayList.get(position).getTripDate());
        holder.title_tv.setText(tripmodelArrayList.get(position).getTitle());

        // The server prefix is added before splitting, so only the first entry gets it:
        // "a.jpg,b.jpg" yields prefix+"a.jpg" and "b.jpg". Only index 0 is used; an empty string
        // leaves just the prefix.
        String URl = "http://app-server.example"+tripmodelArrayList.get(position).getImagesStr();
        String[] imagearray = URl.split(",");

        // imgbgthree is shown until the download finishes.
        Picasso.get().load(imagearray[0]).placeholder(R.drawable.imgbgthree).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is final and captured at bind time, so the tap reads the trip that was
                // at that index when the row was bound.
                Intent i=new Intent(context, Trip_details.class );
                i.putExtra("Trip_id",tripmodelArrayList.get(position).getID());
                i.putExtra("Title",tripmodelArrayList.get(position).getTitle());
                i.putExtra("Trip_date",tripmodelArrayList.get(position).getTripDate());
                i.putExtra("Desc",tripmodelArrayList.get(position).getDescription());
                // Passes the same address the row used for its thumbnail.
                i.putExtra("Image_trip",imagearray[0]);
                i.putExtra("seat",tripmodelArrayList.get(position).getSeats());
                i.putExtra("Nights",tripmodelArrayList.get(position).getNights());
                i.putExtra("Price",tripmodelArrayList.get(position).getTripPrice());
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return tripmodelArrayList.size();
    }
}

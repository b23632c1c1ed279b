/*
 * Shows a list of trips, each row with a cover image loaded by Picasso, a title and a book-now
 * label. The adapter keeps the caller's list by reference and reads each row's model by position
 * while binding. Tapping book-now packs that model's fields into an Intent and opens Trip_details,
 * so the detail screen receives the trip through extras.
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
import com.renrenor.keepdiving.model.Pager_model;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Pager_adapter extends RecyclerView.Adapter<Pager_adapter.MyViewHolder> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter shares that list; any
     * change to it must be followed by a notify call before rows reflect it.
     */
    ArrayList<Pager_model> pager_modelArrayList=new ArrayList<>();
    public Pager_adapter(Context context,ArrayList<Pager_model> models){
        this.context = context;
        this.pager_modelArrayList=models;
    }
    @NonNull
    @Override
    public Pager_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Pager_adapter.MyViewHolder holder, final int position) {

        // The model's image path is appended to the server's base URL, and this full URL is both
        // loaded into the cover and later passed on as the Image_trip extra.
        String images="http://demo.divingapp.example" + pager_modelArrayList.get(position).getPrimaryImage();
        Log.d("dfshfkjhf",images);
        Picasso.get().load("http://demo.divingapp.example" + pager_modelArrayList.get(position).getPrimaryImage()).into(holder.profile_cover);


        holder.text_name.setText(pager_modelArrayList.get(position).getTitle());

        // The listener captures the position given at bind time, which is how each row's button
        // opens its own trip.
        holder.book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Trip_details.class);
                // Extra keys are plain strings, so renaming one here needs the same rename
                // wherever Trip_details reads it.
                intent.putExtra("Trip_id", pager_modelArrayList.get(position).getID());
                intent.putExtra("Title", pager_modelArrayList.get(position).getTitle());
                intent.putExtra("Trip_date", pager_modelArrayList.get(position).getTripDate());
                intent.putExtra("Desc", pager_modelArrayList.get(position).getDescription());
                intent.putExtra("Image_trip", images);
                intent.putExtra("seat", pager_modelArrayList.get(position).getSeats());
                intent.putExtra("Nights", pager_modelArrayList.get(position).getNights());
                intent.putExtra("Price", pager_modelArrayList.get(position).getTripPrice());

                context.startActivity(intent);



            }
        });


    }

    @Override
    public int getItemCount() {
        return pager_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_cover;
        TextView text_name, book_now;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            profile_cover = itemView.findViewById(R.id.profile_cover);
            text_name = itemView.findViewById(R.id.text_name);
            book_now = itemView.findViewById(R.id.book_now);




        }
    }
}

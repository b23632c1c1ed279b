/*
 * Lists popular trips as tiles showing a title and the first of the trip's images, with a
 * placeholder drawable while it loads. The list passed to the constructor is held by reference and
 * indexed by bind position. Tapping any tile swaps the host's container_home area for a new
 * Courses_fragment, so the host must be an AppCompatActivity that has that container.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.fragment.Courses_fragment;
import com.renrenor.keepdiving.model.Tripmodel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Populerplaces_adapter extends RecyclerView.Adapter<Populerplaces_adapter.MyViewHolder> {
    private ArrayList<Tripmodel> tripmodelArrayList=new ArrayList<>();
    private Context context;
    public Populerplaces_adapter(Context context, ArrayList<Tripmodel> tripmodels){
        this.tripmodelArrayList=tripmodels;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_popular,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.text_title.setText(tripmodelArrayList.get(position).getTitle());

        // The base URL is prepended once to the whole string before splitting, so only the first
        // entry becomes a full URL: base + "/a.jpg,/b.jpg" splits into base + /a.jpg and plain
        // /b.jpg.
        String images="http://demo.divingapp.example" + tripmodelArrayList.get(position).getImagesStr();

        // images come as a comma-separated list; only the first one is shown
        String[] imagearray = images.split(",");




        Picasso.get().load(imagearray[0]).placeholder(R.drawable.imgbgthree).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to reach the fragment manager; the tapped position
                // plays no part, so every tile opens the same screen.
                AppCompatActivity activity=(AppCompatActivity)v.getContext();
                Courses_fragment fragment = new Courses_fragment();
                // Adding to the back stack lets back return to this list instead of leaving the
                // activity.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_home,fragment).addToBackStack(null).commit();

            }
        });
    }

    @Override
    public int getItemCount() {
        return tripmodelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text_title;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.image);
            text_title=itemView.findViewById(R.id.text_title);

        }
    }
}

/*
 * Binds search results as rows with a name and a round profile picture. Each row reads its model
 * at the bound position, sets the name text and has Picasso load the picture from the server base
 * URL plus the model's profile path. Rows have no click handling, and the caller's list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.model.Search_model;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Searchviewadapter extends RecyclerView.Adapter<Searchviewadapter.MyViewHolder> {
    private ArrayList<Search_model> search_modelArrayList= new ArrayList<>();
    private Context context;
    public Searchviewadapter(Context context, ArrayList<Search_model> modelArrayList){
        this.search_modelArrayList=modelArrayList;
        this.context = context;
    }
    @NonNull
    @Override
    public Searchviewadapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Searchviewadapter.MyViewHolder holder, int position) {

        holder.name_tv.setText(search_modelArrayList.get(position).getName());
        // Picasso loads asynchronously and drops a pending load when the same view is rebound, so
        // a recycled row does not end up showing the previous person's picture.
        Picasso.get().load("http://demo.divingapp.example" +search_modelArrayList.get(position).getProfilePic()).into(holder.profileimg);




    }

    @Override
    public int getItemCount() {
        return search_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name_tv;
        private CircleImageView profileimg;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            name_tv=itemView.findViewById(R.id.name_tv);
            profileimg=itemView.findViewById(R.id.profileimg);


        }
    }
}

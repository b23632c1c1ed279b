/*
 * Shows notifications in a RecyclerView, one notify_list row per Notify_model with its title,
 * message and time text. The list passed to the constructor is the one it reads from, and it holds
 * no other state.
 */
package com.renrenor.keepdiving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.model.Notify_model;

import java.util.ArrayList;

public class Notification_adapter extends RecyclerView.Adapter<Notification_adapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title_text,message_text, time_text;

        public MyViewHolder(View view) {
            super(view);
            message_text = view.findViewById(R.id.message_text);
            title_text = view.findViewById(R.id.title_text);
            time_text = view.findViewById(R.id.time_text);

        }
    }

    Context context;
    /**
     * Holds the caller's list; getItemCount reads its size, so changes made by the caller show
     * after a notify.
     */
    private ArrayList<Notify_model> notify_modelArrayList = new ArrayList<>();

    public Notification_adapter(Context context, ArrayList<Notify_model> notify_modelArrayList) {
        this.context = context;
        this.notify_modelArrayList = notify_modelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notify_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binding only copies the three strings; the row has no click handling.
        holder.title_text.setText(notify_modelArrayList.get(position).getTitle());
        holder.message_text.setText(notify_modelArrayList.get(position).getMessage());
        holder.time_text.setText(notify_modelArrayList.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return notify_modelArrayList.size();
    }
}
